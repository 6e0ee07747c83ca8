/*
 * Builds the URLs of the share service's server scripts, each resolved through ApiConfig.api from
 * the given context and a path under share/. The class holds no state and cannot be instantiated.
 */
package com.example.myapplication;

import android.content.Context;

public final class ShareEndpoints {
    private ShareEndpoints() {}
    public static String info(Context c) { return ApiConfig.api(c, "share/info.php"); }
    public static String groups(Context c) { return ApiConfig.api(c, "share/groups.php"); }
    public static String contacts(Context c) { return ApiConfig.api(c, "share/contacts.php"); }
    public static String send(Context c) { return ApiConfig.api(c, "share/send.php"); }
    public static String open(Context c) { return ApiConfig.api(c, "share/open.php"); }
    public static String receiveSetting(Context c) { return ApiConfig.api(c, "share/receive_setting.php"); }
}
