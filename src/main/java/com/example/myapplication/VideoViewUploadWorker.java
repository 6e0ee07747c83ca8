/*
 * Background job that reads the stored username and api_key and delivers queued video view reports
 * through VideoViewReporter.flushFromWorker. It reports success when there is no session or the
 * queue is drained, and asks WorkManager to retry otherwise.
 */
package com.example.myapplication;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

public class VideoViewUploadWorker extends Worker {
    public VideoViewUploadWorker(Context context, WorkerParameters parameters) {
        super(context, parameters);
    }

    @Override
    public Result doWork() {
        SharedPreferences storage = StorefrontSession.user(getApplicationContext());
        String username = storage.getString("username", "");
        String apiKey = storage.getString("api_key", "");
        if (username == null || username.isEmpty() || apiKey == null || apiKey.isEmpty()) {
            // Without a session there is nothing to send.
            return Result.success();
        }
        return VideoViewReporter.flushFromWorker(getApplicationContext(), username, apiKey)
            ? Result.success() : Result.retry();
    }
}
