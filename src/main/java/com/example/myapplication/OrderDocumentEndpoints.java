/*
 * Builds the full URLs for order detail, document saving, status changes, cancellation and
 * completion by handing a fixed relative path and the caller's context to ApiConfig.api.
 */
package com.example.myapplication;

import android.content.Context;

public final class OrderDocumentEndpoints {
    private OrderDocumentEndpoints() {}

    /**
     * sellerDetail, the document-save and status methods and decideCancellation use paths under
     * requests/, while customerDetail, cancel, requestCancellation and complete use paths under
     * my_requests/.
     */
    public static String sellerDetail(Context context) { return ApiConfig.api(context, "requests/detail.php"); }
    public static String customerDetail(Context context) { return ApiConfig.api(context, "my_requests/detail.php"); }
    public static String saveDocument(Context context) { return ApiConfig.api(context, "requests/document_save.php"); }
    public static String saveAccommodationDocument(Context context) { return ApiConfig.api(context, "requests/accommodation_document_save.php"); }
    public static String saveRestaurantDocument(Context context) { return ApiConfig.api(context, "requests/restaurant_document_save.php"); }
    public static String changeStatus(Context context) { return ApiConfig.api(context, "requests/status.php"); }
    public static String changeRestaurantStatus(Context context) { return ApiConfig.api(context, "requests/restaurant_status.php"); }
    public static String cancel(Context context) { return ApiConfig.api(context, "my_requests/cancel.php"); }
    public static String requestCancellation(Context context) { return ApiConfig.api(context, "my_requests/cancellation_request.php"); }
    public static String decideCancellation(Context context) { return ApiConfig.api(context, "requests/cancellation_decide.php"); }
    public static String complete(Context context) { return ApiConfig.api(context, "my_requests/complete.php"); }
}
