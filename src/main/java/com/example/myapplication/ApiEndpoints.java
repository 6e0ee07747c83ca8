/*
 * Names each backend script the app calls as a static method that passes a relative script path to
 * ApiConfig.api, so each result is the API base, then /api/v1/, then that path. No method keeps
 * state or adds a query string, and each call rebuilds the string from whatever base ApiConfig
 * returns at that moment. The groups cover product and service catalogs, media uploads, schedules
 * and bookings, public storefront pages, business requests, cart and restaurant orders, secure
 * payment and wallet payouts.
 */
package com.example.myapplication;

import android.content.Context;

public final class ApiEndpoints {

    private ApiEndpoints() {}

    /* Products / Categories */

    public static String productCategories(Context c) {
        return ApiConfig.api(c, "products/categories.php");
    }

    public static String productCategorySave(Context c) {
        return ApiConfig.api(c, "products/category_save.php");
    }

    public static String productCategoryDelete(Context c) {
        return ApiConfig.api(c, "products/category_delete.php");
    }

    /* Products */

    public static String productsList(Context c) {
        // The product scripts differ only in file name under products/. Renaming that folder means
        // changing every path in this group.
        return ApiConfig.api(c, "products/list.php");
    }

    public static String productCatalogSchema(Context c) {
        return ApiConfig.api(c, "products/catalog_schema.php");
    }

    public static String productDetail(Context c) {
        return ApiConfig.api(c, "products/detail.php");
    }

    public static String productSave(Context c) {
        return ApiConfig.api(c, "products/save.php");
    }

    public static String productDelete(Context c) {
        return ApiConfig.api(c, "products/delete.php");
    }

    public static String productBarcodeLookup(Context c) {
        return ApiConfig.api(c, "products/barcode_lookup.php");
    }

    /**
     * Main-image and gallery scripts are separate files. The URL holds no product id, only the
     * script path.
     */
    public static String productImageUpload(Context c) {
        return ApiConfig.api(c, "products/image_upload.php");
    }

    public static String productImageDelete(Context c) {
        return ApiConfig.api(c, "products/image_delete.php");
    }

    public static String productGalleryList(Context c) {
        return ApiConfig.api(c, "products/gallery_list.php");
    }

    public static String productGalleryUpload(Context c) {
        return ApiConfig.api(c, "products/gallery_upload.php");
    }

    public static String productGalleryDelete(Context c) {
        return ApiConfig.api(c, "products/gallery_delete.php");
    }

    public static String productGalleryUpdate(Context c) {
        return ApiConfig.api(c, "products/gallery_update.php");
    }

    /* Media uploads */

    public static String mediaUploadInit(Context c) {
        // These three share the media/ folder with the proxy.php script that
        // ApiConfig.mediaFallback targets, all under the same versioned prefix.
        return ApiConfig.api(c, "media/upload_init.php");
    }

    public static String mediaUploadComplete(Context c) {
        return ApiConfig.api(c, "media/upload_complete.php");
    }

    public static String mediaUploadCancel(Context c) {
        return ApiConfig.api(c, "media/upload_cancel.php");
    }

    /* Services / Categories */

    public static String serviceCategories(Context c) {
        // The service category scripts mirror the product ones, but live under services/.
        return ApiConfig.api(c, "services/categories.php");
    }

    public static String serviceCategorySave(Context c) {
        return ApiConfig.api(c, "services/category_save.php");
    }

    public static String serviceCategoryDelete(Context c) {
        return ApiConfig.api(c, "services/category_delete.php");
    }

    /* Services */

    public static String servicesList(Context c) {
        return ApiConfig.api(c, "services/list.php");
    }

    public static String serviceSave(Context c) {
        return ApiConfig.api(c, "services/save.php");
    }

    public static String serviceDelete(Context c) {
        return ApiConfig.api(c, "services/delete.php");
    }

    /* Schedule / Calendar */

    public static String serviceScheduleGet(Context c) {
        // Schedule, exception and booking scripts all live under services/, so a change to
        // API_VERSION in ApiConfig moves the whole group at once.
        return ApiConfig.api(c, "services/schedule_get.php");
    }

    public static String serviceScheduleSave(Context c) {
        return ApiConfig.api(c, "services/schedule_save.php");
    }

    public static String serviceExceptions(Context c) {
        return ApiConfig.api(c, "services/exceptions.php");
    }

    public static String serviceExceptionSave(Context c) {
        return ApiConfig.api(c, "services/exception_save.php");
    }

    public static String serviceBookingDay(Context c) {
        return ApiConfig.api(c, "services/booking_day.php");
    }

    public static String serviceAvailability(Context c) {
        return ApiConfig.api(c, "services/availability.php");
    }

    public static String serviceBookingCancel(Context c) {
        return ApiConfig.api(c, "services/booking_cancel.php");
    }

    public static String serviceBookingStatus(Context c) {
        return ApiConfig.api(c, "services/booking_status.php");
    }

    public static String serviceBookingReport(Context c) {
        return ApiConfig.api(c, "services/booking_report.php");
    }

    /**
     * Method names and file names differ here (serviceManualAvailability maps to
     * booking_manual_availability.php), so trace calls by file name as well as by method name.
     */
    public static String serviceManualAvailability(Context c) {
        return ApiConfig.api(c, "services/booking_manual_availability.php");
    }

    public static String serviceManualBookingCreate(Context c) {
        return ApiConfig.api(c, "services/booking_manual_create.php");
    }

    public static String serviceExceptionDelete(Context c) {
        return ApiConfig.api(c, "services/exception_delete.php");
    }

    public static String serviceBookingInfo(Context c) {
        return ApiConfig.api(c, "services/booking_info.php");
    }


    /**
     * Scripts under public/ are reached through the same versioned base as the owner-side ones.
     * Only the folder in the path differs.
     */
    public static String publicBusinessCard(Context c) { return ApiConfig.api(c, "public/card.php"); }

    /* Accommodation calendar */
    public static String accommodationCalendar(Context c) { return ApiConfig.api(c, "products/accommodation_calendar.php"); }
    /**
     * The accommodation calendar and booking scripts sit under products/, not services/, while
     * their public availability and request scripts sit under public/.
     */
    public static String accommodationCalendarSave(Context c) { return ApiConfig.api(c, "products/accommodation_calendar_save.php"); }
    public static String accommodationBookings(Context c) { return ApiConfig.api(c, "products/accommodation_bookings.php"); }
    public static String accommodationBookingStatus(Context c) { return ApiConfig.api(c, "products/accommodation_booking_status.php"); }
    public static String accommodationManualBookingSave(Context c) { return ApiConfig.api(c, "products/accommodation_manual_booking_save.php"); }
    public static String accommodationManualBookingStatus(Context c) { return ApiConfig.api(c, "products/accommodation_manual_booking_status.php"); }
    public static String publicAccommodationAvailability(Context c) { return ApiConfig.api(c, "public/accommodation_availability.php"); }
    public static String publicAccommodationBookingRequest(Context c) { return ApiConfig.api(c, "public/accommodation_booking_request.php"); }
    public static String publicBusinessProducts(Context c) { return ApiConfig.api(c, "public/products.php"); }

    public static String publicBusinessServices(Context c) { return ApiConfig.api(c, "public/services.php"); }

    /* Unified business requests */

    public static String businessRequestsList(Context c) { return ApiConfig.api(c, "requests/list.php"); }

    /**
     * requests/ holds the business-side list, read and status scripts. myRequestsList points at
     * the separate my_requests/ folder.
     */
    public static String businessRequestRead(Context c) { return ApiConfig.api(c, "requests/read.php"); }

    public static String myRequestsList(Context c) { return ApiConfig.api(c, "my_requests/list.php"); }
    public static String businessRequestStatus(Context c) { return ApiConfig.api(c, "requests/status.php"); }

    /* Cart, restaurant orders and secure payment */
    public static String publicCartCreate(Context c) { return ApiConfig.api(c, "public/cart_create.php"); }
    /**
     * The restaurant option and order scripts sit under public/ next to cart creation.
     */
    public static String restaurantItemOptions(Context c) { return ApiConfig.api(c, "public/restaurant_item_options.php"); }
    public static String publicRestaurantOrderCreate(Context c) { return ApiConfig.api(c, "public/restaurant_order_create.php"); }
    /**
     * A two-level path: the result is base + "/api/v1/business/secure_payment/public_state.php",
     * even though the method name mentions neither folder.
     */
    public static String paymentFeatureState(Context c) {
        return ApiConfig.api(c, "business/secure_payment/public_state.php");
    }
    public static String securePaymentAvailability(Context c) { return ApiConfig.api(c, "business/secure_payment/availability.php"); }
    public static String securePaymentStart(Context c) { return ApiConfig.api(c, "business/secure_payment/start.php"); }
    public static String securePaymentOptions(Context c) { return ApiConfig.api(c, "business/secure_payment/options.php"); }
    public static String walletSummary(Context c) { return ApiConfig.api(c, "wallet/summary.php"); }
    public static String walletTopupStart(Context c) { return ApiConfig.api(c, "wallet/topup_start.php"); }
    public static String securePaymentOwnerSettings(Context c) { return ApiConfig.api(c, "business/secure_payment/owner_settings.php"); }
    public static String securePaymentOwnerPreferenceSave(Context c) { return ApiConfig.api(c, "business/secure_payment/owner_preference_save.php"); }
    /**
     * These carry securePayment names but live in requests/ (change request) and my_requests/
     * (decision and dispute), not business/secure_payment/.
     */
    public static String securePaymentFulfillmentChangeRequest(Context c) { return ApiConfig.api(c, "requests/fulfillment_change_request.php"); }
    public static String securePaymentFulfillmentChangeDecide(Context c) { return ApiConfig.api(c, "my_requests/fulfillment_change_decide.php"); }
    public static String securePaymentDisputeOpen(Context c) { return ApiConfig.api(c, "my_requests/dispute_open.php"); }
    public static String publicDeliveryMethods(Context c) { return ApiConfig.api(c, "public/delivery_methods.php"); }
    public static String publicRequestCreate(Context c) { return ApiConfig.api(c, "public/request_create.php"); }
    /**
     * Service booking creation and image upload and delete are grouped here, but their paths stay
     * under services/.
     */
    public static String serviceBookingCreate(Context c) { return ApiConfig.api(c, "services/booking_create.php"); }
    public static String serviceImageUpload(Context c) { return ApiConfig.api(c, "services/image_upload.php"); }
    public static String serviceImageDelete(Context c) { return ApiConfig.api(c, "services/image_delete.php"); }

    /* Wallet and seller payouts */
    public static String walletBankSave(Context c) { return ApiConfig.api(c, "wallet/bank_save.php"); }
    /**
     * All wallet scripts share the wallet/ folder. Seller orders and release reminders sit beside
     * payouts and history.
     */
    public static String walletPayoutRequest(Context c) { return ApiConfig.api(c, "wallet/payout_request.php"); }
    public static String walletPayoutsList(Context c) { return ApiConfig.api(c, "wallet/payouts_list.php"); }
    public static String walletHistory(Context c) { return ApiConfig.api(c, "wallet/history.php"); }
    public static String walletPayoutCancel(Context c) { return ApiConfig.api(c, "wallet/payout_cancel.php"); }
    public static String walletSellerSecureOrders(Context c) { return ApiConfig.api(c, "wallet/seller_secure_orders.php"); }
    public static String walletSellerReleaseReminder(Context c) { return ApiConfig.api(c, "wallet/seller_release_reminder.php"); }

}
