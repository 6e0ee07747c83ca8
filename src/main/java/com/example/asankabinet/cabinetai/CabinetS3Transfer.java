/*
 * Sends and fetches image bytes over HTTPS with blocking calls. Both directions open their
 * connection through one helper that checks the URL and sets timeouts, and they disconnect in
 * finally. The download also caps the body size and requires the bytes to decode as an image of
 * bounded dimensions.
 */
package com.example.asankabinet.cabinetai;

import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

final class CabinetS3Transfer {
    private CabinetS3Transfer() {}

    /**
     * Accepts only https URLs with a host and no user info or fragment. Redirects are not
     * followed, so a 3xx reply reaches the callers' status checks and fails them. Timeouts are 5 s
     * to connect and 10 s per read.
     */
    private static HttpsURLConnection open(String url, String method)
            throws IOException {
        URL target = new URL(url);
        if (!"https".equalsIgnoreCase(target.getProtocol()) ||
                target.getHost().isEmpty() ||
                target.getUserInfo() != null || target.getRef() != null)
            throw new IOException("Invalid media endpoint");
        HttpsURLConnection connection =
                (HttpsURLConnection) target.openConnection();
        connection.setRequestMethod(method);
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(10000);
        connection.setInstanceFollowRedirects(false);
        connection.setUseCaches(false);
        return connection;
    }

    /**
     * The image must be 1 to 1572864 bytes (1.5 MiB); fixed-length streaming sends it with a
     * Content-Length header instead of buffering or chunking it. Any status outside 200 to 299
     * fails.
     */
    static void upload(String url, byte[] image) throws IOException {
        if (image == null || image.length == 0 ||
                image.length > 1572864)
            throw new IOException("Size");
        HttpsURLConnection connection = open(url, "PUT");
        try {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "image/jpeg");
            connection.setFixedLengthStreamingMode(image.length);
            try (OutputStream output = connection.getOutputStream()) {
                output.write(image);
            }
            int status = connection.getResponseCode();
            if (status < 200 || status >= 300)
                throw new IOException("Upload failed");
        } finally {
            connection.disconnect();
        }
    }

    static byte[] download(String url) throws IOException {
        HttpsURLConnection connection = open(url, "GET");
        try {
            // getContentLength returns -1 when the server sends no length, which passes this
            // check; the loop below still caps the body at 6291456 bytes.
            if (connection.getResponseCode() != HttpsURLConnection.HTTP_OK ||
                    connection.getContentLength() > 6291456)
                throw new IOException("Download failed");
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            try (InputStream input = connection.getInputStream()) {
                byte[] data = new byte[8192];
                int read;
                while ((read = input.read(data)) != -1) {
                    // The cap is checked before each write, so a 6291457-byte body fails as soon
                    // as the chunk that crosses the limit arrives.
                    if (buffer.size() + read > 6291456)
                        throw new IOException("Size");
                    buffer.write(data, 0, read);
                }
            }
            byte[] bytes = buffer.toByteArray();
            // Decode only the bounds to reject non-images and oversized images.
            BitmapFactory.Options options =
                    new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(
                    bytes, 0, bytes.length, options);
            // outWidth and outHeight stay below 1 when the bytes do not decode as an image. The
            // product is computed as a long so that, for example, 100000 by 100000 cannot overflow
            // an int, and anything over 26000000 pixels is refused.
            if (options.outWidth < 1 || options.outHeight < 1 ||
                    (long) options.outWidth * options.outHeight >
                            26000000L)
                throw new IOException("Invalid image");
            return bytes;
        } finally {
            connection.disconnect();
        }
    }
}
