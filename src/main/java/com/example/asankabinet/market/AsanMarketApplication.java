/*
 * Application entry point that calls ParvazStorefront.install() as the process's Application
 * starts.
 */
package com.example.asankabinet.market;

import android.app.Application;

public final class AsanMarketApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        ParvazStorefront.install();
    }
}
