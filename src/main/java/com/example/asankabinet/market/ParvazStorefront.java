/*
 * Connects a storefront session to this app's order screens, and gives static entry points into
 * the storefront. install registers a StorefrontSession.Host whose callbacks supply credentials
 * from OrderClient and open CabinetOrdersActivity to connect an account or to request a design.
 * open, order and orders each call install before they start a storefront activity, so a host is
 * always registered by the time that screen needs one. open checks the business id first and shows
 * a toast if it is out of range.
 */
package com.example.asankabinet.market;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.example.myapplication.MyRequestsActivity;
import com.example.myapplication.PublicBusinessCardActivity;
import com.example.myapplication.StorefrontSession;

import java.util.Map;

public final class ParvazStorefront {

    private ParvazStorefront() {}

    public static void install() {
        StorefrontSession.install(new StorefrontSession.Host() {
            @Override
            public Map<String, String> credentials(Context context) {
                return OrderClient.storefrontCredentials(context);
            }

            @Override
            public void login(Activity activity) {
                activity.startActivity(new Intent(activity, CabinetOrdersActivity.class)
                        .putExtra("storefront_connect_only", true));
            }

            @Override
            public void requestDesign(Activity activity, String job,
                    int business) {
                // The job must be exactly 32 lowercase hex characters and the business positive.
                // Any other input is ignored with no feedback.
                if (job != null && job.matches("[a-f0-9]{32}")
                        && business > 0) {
                    activity.startActivity(new Intent(activity,
                                    CabinetOrdersActivity.class)
                            .putExtra("cabinet_job", job)
                            .putExtra("cabinet_business", (long) business));
                }
            }
        });
    }

    public static void open(Activity activity, long businessId,
            String businessName, String job) {
        // The id is put into the intent as an int, so it must fit that range. For example,
        // 3000000000 is rejected here and not truncated by the cast.
        if (businessId <= 0 || businessId > Integer.MAX_VALUE) {
            Toast.makeText(activity,
                    "شناسه فروشگاه معتبر نیست.",
                    Toast.LENGTH_SHORT).show();
            return;
        }
        install();
        Intent intent = new Intent(activity,
                PublicBusinessCardActivity.class)
                .putExtra("business_id", (int) businessId)
                .putExtra("business_name",
                        businessName == null ? "" : businessName);
        // A job that does not match the 32-character hex form is left off the intent, but the
        // business card still opens.
        if (job != null && job.matches("[a-f0-9]{32}")) {
            intent.putExtra("cabinet_job", job);
        }
        activity.startActivity(intent);
    }

    public static void order(Activity activity, long requestId) {
        install();
        // If the storefront account is not connected, nothing opens and the user gets no message.
        if (!OrderClient.connected(activity)) {
            return;
        }
        activity.startActivity(new Intent(activity,
                MyRequestsActivity.class)
                .putExtra("request_id", requestId));
    }

    public static void orders(Activity activity) {
        install();
        // When connected, the request list opens directly. Otherwise the cabinet orders screen
        // opens with a flag asking it to go to the orders list after it connects.
        activity.startActivity(OrderClient.connected(activity)
                ? new Intent(activity, MyRequestsActivity.class)
                : new Intent(activity, CabinetOrdersActivity.class)
                        .putExtra("storefront_open_orders", true));
    }
}
