/*
 * Maps each business-video server action to its full URL by passing a relative script path,
 * together with the given context, to ApiConfig.api. Every method only builds a string and none
 * opens a connection, so callers send the request themselves.
 */
package com.example.myapplication;

import android.content.Context;

public final class BusinessVideoEndpoints {
    private BusinessVideoEndpoints() {}

    public static String limits(Context context) { return ApiConfig.api(context,"business_videos/limits.php"); }
    public static String list(Context context) { return ApiConfig.api(context,"business_videos/list.php"); }
    public static String publicStories(Context context) { return ApiConfig.api(context,"business_videos/public_stories.php"); }
    public static String upload(Context context) { return ApiConfig.api(context,"business_videos/upload.php"); }
    /**
     * The upload_init, upload_complete and upload_cancel scripts sit beside the single-request
     * upload script, and each is a separate URL the caller must pick.
     */
    public static String uploadInit(Context context) { return ApiConfig.api(context,"business_videos/upload_init.php"); }
    public static String uploadComplete(Context context) { return ApiConfig.api(context,"business_videos/upload_complete.php"); }
    public static String uploadCancel(Context context) { return ApiConfig.api(context,"business_videos/upload_cancel.php"); }
    public static String delete(Context context) { return ApiConfig.api(context,"business_videos/delete.php"); }
    public static String cacheItem(Context context) { return ApiConfig.api(context,"business_videos/cache_item.php"); }
    public static String cachePending(Context context) { return ApiConfig.api(context,"business_videos/cache_pending.php"); }
    public static String cacheComplete(Context context) { return ApiConfig.api(context,"business_videos/cache_complete.php"); }
    /**
     * Like and comment actions resolve under the follow/ folder, not business_videos/. Moving them
     * means editing these four paths, since there is no shared prefix.
     */
    public static String like(Context context) { return ApiConfig.api(context,"follow/video_like.php"); }
    public static String comments(Context context) { return ApiConfig.api(context,"follow/video_comments.php"); }
    public static String commentSave(Context context) { return ApiConfig.api(context,"follow/video_comment_save.php"); }
    public static String commentDelete(Context context) { return ApiConfig.api(context,"follow/video_comment_delete.php"); }
}
