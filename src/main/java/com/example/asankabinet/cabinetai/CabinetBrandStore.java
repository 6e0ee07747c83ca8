/*
 * Stores one project's brand profile (name, optional logo PNG bytes and watermark opacity) in
 * brand.dat inside the project directory, using AtomicFile. load and save share one binary layout:
 * magic int, UTF name, opacity int, logo length int, logo bytes, and nothing after them. normalize
 * turns a picked image Uri into PNG bytes within MAX_LOGO, ready for a Profile.
 */
package com.example.asankabinet.cabinetai;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.AtomicFile;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** Atomic per-project brand profile storage. */
final class CabinetBrandStore {
    /**
     * Byte cap of 2,097,152, enforced on load, on save and on normalized output.
     */
    static final int MAX_LOGO = 2 * 1024 * 1024;
    /**
     * Opacity is a percentage. Profile clamps any value into MIN_OPACITY..MAX_OPACITY.
     */
    static final int MIN_OPACITY = 8, DEFAULT_OPACITY = 18, MAX_OPACITY = 30;
    private static final int MAGIC = 0x43414231; // CAB1
    final AtomicFile file;

    CabinetBrandStore(CabinetProjectStore project) { file = new AtomicFile(new File(project.dir, "brand.dat")); }

    static final class Profile {
        final String name;
        final byte[] logo;
        final int opacity;
        Profile(String name, byte[] logo, int opacity) {
            // Clamping examples: 40 becomes 30 and 3 becomes 8.
            this.name = name; this.logo = logo; this.opacity = Math.max(MIN_OPACITY, Math.min(MAX_OPACITY, opacity));
        }
    }

    Profile load() throws IOException {
        try (DataInputStream in = new DataInputStream(file.openRead())) {
            if (in.readInt() != MAGIC) throw new IOException("brand format");
            String name = in.readUTF(); int opacity = in.readInt(); int size = in.readInt();
            // Bounds are checked before allocating, so a corrupt length cannot request a huge
            // array.
            if (name.length() > 60 || size < 0 || size > MAX_LOGO) throw new IOException("brand size");
            // Length 0 means no logo. save writes 0 for a null logo and rejects an empty array, so
            // the two never mix.
            byte[] logo = size == 0 ? null : new byte[size]; if (logo != null) in.readFully(logo);
            // Any byte past the logo marks the file as malformed.
            if (in.read() != -1) throw new IOException("brand trailing");
            return new Profile(name, logo, opacity);
        } catch (FileNotFoundException absent) {
            // Missing data with no base or .bak file means nothing was ever saved, so defaults are
            // returned. If either file exists, the error is rethrown.
            if (file.getBaseFile().exists() || new File(file.getBaseFile() + ".bak").exists()) throw absent;
            return new Profile("", null, DEFAULT_OPACITY);
        }
    }

    void save(Profile profile) throws IOException {
        // Validation runs before startWrite, so a rejected profile leaves the stored file
        // untouched.
        if (profile.name.length() > 60 || profile.logo != null && (profile.logo.length == 0 || profile.logo.length > MAX_LOGO))
            throw new IOException("brand size");
        FileOutputStream out = null;
        try {
            out = file.startWrite(); DataOutputStream data = new DataOutputStream(out);
            data.writeInt(MAGIC); data.writeUTF(profile.name); data.writeInt(profile.opacity);
            data.writeInt(profile.logo == null ? 0 : profile.logo.length);
            if (profile.logo != null) data.write(profile.logo);
            data.flush(); file.finishWrite(out);
        } catch (IOException failed) {
            // failWrite discards the partial write, so the previous brand.dat stays in place.
            if (out != null) file.failWrite(out);
            throw failed;
        }
    }

    static byte[] normalize(Context context, Uri uri) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options(); bounds.inJustDecodeBounds = true;
        // The first pass reads only dimensions, so oversized or undecodable sources fail before
        // any pixel memory is used.
        try (InputStream input = context.getContentResolver().openInputStream(uri)) { BitmapFactory.decodeStream(input, null, bounds); }
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0 || bounds.outWidth > 50000 || bounds.outHeight > 50000)
            throw new IOException("logo dimensions");
        bounds.inJustDecodeBounds = false; bounds.inSampleSize = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / bounds.inSampleSize > 1024) bounds.inSampleSize *= 2;
        bounds.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap source;
        try (InputStream input = context.getContentResolver().openInputStream(uri)) { source = BitmapFactory.decodeStream(input, null, bounds); }
        if (source == null) throw new IOException("logo decode");
        try {
            int large = Math.max(source.getWidth(), source.getHeight());
            // Decoded images longer than 640 px shrink with aspect kept. For example, 1000x500
            // becomes 640x320.
            if (large > 640) {
                Bitmap scaled = Bitmap.createScaledBitmap(source, Math.max(1, source.getWidth() * 640 / large),
                        Math.max(1, source.getHeight() * 640 / large), true);
                // createScaledBitmap can return the same bitmap, so only a distinct source is
                // recycled here. The finally block recycles whichever one remains.
                if (scaled != source) { source.recycle(); source = scaled; }
            }
            ByteArrayOutputStream result = new ByteArrayOutputStream();
            if (!source.compress(Bitmap.CompressFormat.PNG, 100, result) || result.size() > MAX_LOGO)
                throw new IOException("logo size");
            return result.toByteArray();
        } finally { source.recycle(); }
    }
}
