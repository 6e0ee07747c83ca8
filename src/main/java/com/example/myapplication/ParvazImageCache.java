package com.example.myapplication;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images into ImageViews off the main thread, downsampled to about the requested size and
 * kept in memory by url and version. A view remembers only its latest request: a result for an
 * earlier one (a recycled row) is dropped. Callbacks may be null and run on the main thread.
 */
public final class ParvazImageCache {
    private static final LruCache<String, Bitmap> MEMORY =
            new LruCache<String, Bitmap>(24 * 1024 * 1024) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }
            };
    /** The key each view waits for; touched on the main thread only. */
    private static final Map<ImageView, String> BOUND = new WeakHashMap<>();
    private static final ExecutorService LOADER = Executors.newFixedThreadPool(3);
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private ParvazImageCache() {}

    public static void load(ImageView view, String url, int width, int height,
                            ImageView.ScaleType scaleType, Runnable onLoaded, Runnable onFailed) {
        load(view, url, "", width, height, scaleType, onLoaded, onFailed);
    }

    public static void load(ImageView view, String url, String versionKey, int width, int height,
                            ImageView.ScaleType scaleType, Runnable onLoaded, Runnable onFailed) {
        String key = url + "#" + (versionKey == null ? "" : versionKey);
        Bitmap cached = MEMORY.get(key);
        if (cached != null) {
            BOUND.remove(view);
            show(view, cached, scaleType, onLoaded);
            return;
        }
        BOUND.put(view, key);
        LOADER.execute(() -> {
            Bitmap bitmap = fetch(url, width, height);
            MAIN.post(() -> {
                if (bitmap != null) MEMORY.put(key, bitmap);
                if (!key.equals(BOUND.get(view))) return;
                BOUND.remove(view);
                if (bitmap != null) show(view, bitmap, scaleType, onLoaded);
                else if (onFailed != null) onFailed.run();
            });
        });
    }

    /** Forgets the view's pending request, so its result is not shown. */
    public static void unbind(ImageView view) {
        BOUND.remove(view);
    }

    private static void show(ImageView view, Bitmap bitmap, ImageView.ScaleType scaleType,
                             Runnable onLoaded) {
        view.setScaleType(scaleType);
        view.setImageBitmap(bitmap);
        if (onLoaded != null) onLoaded.run();
    }

    /** Returns null when the url is blank, unreachable or not an image. */
    private static Bitmap fetch(String url, int width, int height) {
        if (url == null || url.trim().isEmpty()) return null;
        try {
            URLConnection connection = new URL(url.trim()).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(20000);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[16384];
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            }
            byte[] bytes = out.toByteArray();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
            int sample = 1;
            while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        } catch (Exception e) {
            return null;
        }
    }
}
