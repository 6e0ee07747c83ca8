/*
 * Supplies the server URLs for saving, hiding, marking seen, interacting with and reposting feed
 * events; each method passes a fixed path under follow/ to ApiConfig.api and returns its result.
 */
package com.example.myapplication;

import android.content.Context;

public final class FeedInteractionEndpoints {
    private FeedInteractionEndpoints(){}
    public static String save(Context c){ return ApiConfig.api(c, "follow/save_event.php"); }
    public static String hide(Context c){ return ApiConfig.api(c, "follow/hide_event.php"); }
    public static String seen(Context c){ return ApiConfig.api(c, "follow/seen_event.php"); }
    public static String interact(Context c){ return ApiConfig.api(c, "follow/interact.php"); }
    public static String repost(Context c){ return ApiConfig.api(c, "follow/repost.php"); }
}
