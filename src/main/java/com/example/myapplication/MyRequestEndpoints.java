/*
 * Supplies the server URLs for listing, reading, cancelling and deleting the current user's
 * requests. Each is a fixed relative path resolved through ApiConfig.api with the caller's
 * Context.
 */
package com.example.myapplication;

import android.content.Context;

/** APIs for the current user's requests. */
public final class MyRequestEndpoints {
    private MyRequestEndpoints() {}
    public static String list(Context c) { return ApiConfig.api(c, "my_requests/list.php"); }
    public static String read(Context c) { return ApiConfig.api(c, "my_requests/read.php"); }
    public static String cancel(Context c) { return ApiConfig.api(c, "my_requests/cancel.php"); }
    public static String delete(Context c) { return ApiConfig.api(c, "my_requests/delete.php"); }
}
