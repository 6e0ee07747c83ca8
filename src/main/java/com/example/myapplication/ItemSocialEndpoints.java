/*
 * Supplies the server URLs for item likes, views and saves, and for saving and deleting comments
 * and replies. Each method only passes a fixed relative path to ApiConfig.api with the caller's
 * Context, so every URL shares the base that ApiConfig resolves; nothing is cached or sent here.
 */
package com.example.myapplication;

import android.content.Context;

/** PHP APIs for item engagement and comments. */
public final class ItemSocialEndpoints {
    private ItemSocialEndpoints() {}

    public static String like(Context c) { return ApiConfig.api(c, "item_social/like.php"); }
    public static String view(Context c) { return ApiConfig.api(c, "item_social/view.php"); }
    public static String save(Context c) { return ApiConfig.api(c, "item_social/save.php"); }
    public static String comments(Context c) { return ApiConfig.api(c, "item_social/comments.php"); }
    public static String commentSave(Context c) { return ApiConfig.api(c, "item_social/comment_save.php"); }
    public static String commentDelete(Context c) { return ApiConfig.api(c, "item_social/comment_delete.php"); }
    public static String commentReplySave(Context c) { return ApiConfig.api(c, "item_social/comment_reply_save.php"); }
    public static String commentReplyDelete(Context c) { return ApiConfig.api(c, "item_social/comment_reply_delete.php"); }
}
