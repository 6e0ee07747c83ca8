/*
 * Caches JSON response bodies by string key, both in a size-bounded memory LRU and in one file per
 * key under the app cache directory. Every write or delete first goes through publish, which
 * updates memory, records the change in PENDING and bumps mutationEpoch; persist later applies it
 * to disk only if it is still the newest change for that key. get reads the pending change, then
 * memory, then disk, and compares epochs to throw away disk reads that raced a mutation, retrying
 * up to three times. Expired entries found by get are deleted through the same pending path.
 */
package com.example.myapplication;

import android.content.Context;
import android.util.LruCache;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * In-memory plus disk JSON cache. Asynchronous disk writes run on a single-thread executor.
 */
public final class ParvazDiskCache {
    private static final String DIR_NAME = "parvaz_api_cache_v2";

    /**
     * CACHE_LOCK guards MEMORY, PENDING and mutationEpoch; DISK_LOCK serializes every persist
     * call, and the code always takes DISK_LOCK before CACHE_LOCK, never the reverse.
     */
    private static final Object CACHE_LOCK = new Object();
    private static final Object DISK_LOCK = new Object();
    private static final int MAX_MEMORY_BYTES = 8 * 1024 * 1024;
    private static final LruCache<String, Entry> MEMORY = new LruCache<String, Entry>(MAX_MEMORY_BYTES) {
        @Override
        protected int sizeOf(String key, Entry value) {
            // Estimates two bytes per char plus 32; a 40-char key with a 1000-char body costs
            // (1040 * 2) + 32 = 2112 of the 8 MiB budget.
            long bytes = (key.length() + value.body.length()) * 2L + 32L;
            return (int) Math.min(Integer.MAX_VALUE, bytes);
        }
    };
    /**
     * Latest not-yet-persisted change per key; a Mutation with a null entry is a pending delete,
     * which get treats as a miss even while the file still exists.
     */
    private static final Map<String, Mutation> PENDING = new HashMap<>();
    /**
     * Bumped on every mutation of any key, so a reader that saw a different value knows something
     * changed since its snapshot.
     */
    private static long mutationEpoch = 0L;

    /**
     * One daemon thread runs async writes and deletes in submission order and does not keep the
     * process alive.
     */
    private static final ExecutorService WRITE_EXECUTOR = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "parvaz-disk-cache");
        t.setDaemon(true);
        return t;
    });

    public static final class Entry {
        public final String body;
        public final long savedAt;

        Entry(String body, long savedAt) {
            this.body = body == null ? "" : body;
            // ageMs is also clamped, so a savedAt in the future reads as age 0 rather than
            // negative.
            this.savedAt = Math.max(0L, savedAt);
        }

        public long ageMs() {
            return Math.max(0L, System.currentTimeMillis() - savedAt);
        }
    }

    private static final class Mutation {
        final Entry entry;
        Mutation(Entry entry) { this.entry = entry; }
    }

    private ParvazDiskCache() {}

    /**
     * A maxAgeMs of zero or less means no age limit; null means miss.
     */
    public static Entry get(Context context, String key, long maxAgeMs) {
        if (context == null || !validKey(key)) return null;
        Context app = context.getApplicationContext();

        for (int attempt = 0; attempt < 3; attempt++) {
            Entry cached;
            long epochBeforeRead;
            synchronized (CACHE_LOCK) {
                Mutation pending = PENDING.get(key);
                if (pending != null && pending.entry == null) return null;
                cached = pending != null ? pending.entry : MEMORY.get(key);
                epochBeforeRead = mutationEpoch;
            }

            if (cached != null) {
                if (!expired(cached, maxAgeMs)) return cached;
                // An expired entry is deleted only if nothing changed since the snapshot;
                // otherwise the loop retries, since a newer value may now exist.
                if (removeIfUnchanged(app, key, epochBeforeRead)) return null;
                continue;
            }

            File file = fileFor(app, key);
            if (!file.isFile()) {
                synchronized (CACHE_LOCK) {
                    // A missing file is a miss only if no mutation landed meanwhile; otherwise the
                    // new value is in memory and the retry finds it.
                    if (mutationEpoch == epochBeforeRead) return null;
                }
                continue;
            }

            Entry disk = readEntry(file);
            synchronized (CACHE_LOCK) {
                // A concurrent mutation makes the disk read stale; retry
                if (mutationEpoch != epochBeforeRead) continue;
                if (disk != null && !expired(disk, maxAgeMs)) {
                    // A valid disk entry is copied into memory without a PENDING record, since it
                    // already matches the disk.
                    MEMORY.put(key, disk);
                    return disk;
                }
            }
            // Reached when the file was unreadable or expired.
            if (removeIfUnchanged(app, key, epochBeforeRead)) return null;
        }

        // After repeated races, return only an already-valid result.
        synchronized (CACHE_LOCK) {
            Mutation pending = PENDING.get(key);
            if (pending != null) return validAge(pending.entry, maxAgeMs) ? pending.entry : null;
            Entry cached = MEMORY.get(key);
            return validAge(cached, maxAgeMs) ? cached : null;
        }
    }

    public static void putAsync(Context context, String key, String body) {
        if (context == null || !validKey(key) || !validBody(body)) return;
        Context app = context.getApplicationContext();
        // The entry is visible to get at once; the disk copy follows on the writer thread. A blank
        // body is ignored, so use remove to clear a key.
        Mutation mutation = publish(key, new Entry(body, System.currentTimeMillis()));
        WRITE_EXECUTOR.execute(() -> persist(app, key, mutation));
    }

    /** Writes to disk before returning. */
    public static void put(Context context, String key, String body) {
        if (context == null || !validKey(key) || !validBody(body)) return;
        // Runs persist on the calling thread, which may wait on DISK_LOCK behind the writer
        // thread.
        persist(context.getApplicationContext(), key, publish(key, new Entry(body, System.currentTimeMillis())));
    }

    /** Deletes a key on the serialized writer after all older work for the same key has finished. */
    public static void remove(Context context, String key) {
        if (context == null || !validKey(key)) return;
        Context app = context.getApplicationContext();
        Mutation mutation = publish(key, null);
        WRITE_EXECUTOR.execute(() -> persist(app, key, mutation));
    }

    /**
     * Memory and PENDING change under one lock so readers never see one updated without the other;
     * the returned Mutation is compared by identity in persist.
     */
    private static Mutation publish(String key, Entry entry) {
        Mutation mutation = new Mutation(entry);
        synchronized (CACHE_LOCK) {
            if (entry == null) MEMORY.remove(key);
            else MEMORY.put(key, entry);
            PENDING.put(key, mutation);
            mutationEpoch++;
        }
        return mutation;
    }

    /**
     * Deletes only when the epoch still equals the caller's snapshot, so a put made after the read
     * is never erased; with snapshot 5 and a putAsync that moved it to 6, this returns false and
     * get retries.
     */
    private static boolean removeIfUnchanged(Context context, String key, long epoch) {
        Mutation mutation;
        synchronized (CACHE_LOCK) {
            if (mutationEpoch != epoch) return false;
            mutation = new Mutation(null);
            MEMORY.remove(key);
            PENDING.put(key, mutation);
            mutationEpoch++;
        }
        WRITE_EXECUTOR.execute(() -> persist(context, key, mutation));
        return true;
    }

    private static void persist(Context context, String key, Mutation mutation) {
        synchronized (DISK_LOCK) {
            synchronized (CACHE_LOCK) {
                // A superseded mutation does nothing: after putAsync A then B, A's task sees B in
                // PENDING and skips, and B's task writes.
                if (PENDING.get(key) != mutation) return;
            }

            if (mutation.entry == null) safeDelete(fileFor(context, key));
            else writeEntry(context, key, mutation.entry);

            synchronized (CACHE_LOCK) {
                // Removed only if still the same object, so a mutation published during the write
                // stays pending for its own task.
                if (PENDING.get(key) == mutation) PENDING.remove(key);
            }
        }
    }

    private static boolean validKey(String key) { return key != null && !key.trim().isEmpty(); }
    private static boolean validBody(String body) { return body != null && !body.trim().isEmpty(); }
    private static boolean expired(Entry entry, long maxAgeMs) {
        return maxAgeMs > 0L && entry.ageMs() > maxAgeMs;
    }
    private static boolean validAge(Entry entry, long maxAgeMs) {
        return entry != null && !expired(entry, maxAgeMs);
    }

    /**
     * Bad JSON, a missing or non-positive saved_at, or an empty body all give null, which get then
     * deletes.
     */
    private static Entry readEntry(File input) {
        try {
            String raw = readAll(input);
            if (raw == null || raw.isEmpty()) return null;
            JSONObject root = new JSONObject(raw);
            long savedAt = root.optLong("saved_at", 0L);
            String body = root.optString("body", "");
            if (savedAt <= 0L || body.isEmpty()) return null;
            return new Entry(body, savedAt);
        } catch (Exception ignored) {
            return null;
        }
    }

    private static void writeEntry(Context context, String key, Entry entry) {
        File target = fileFor(context, key);
        File parent = target.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) return;
        // Writes a .tmp sibling first so readers never see a half-written target file.
        File temporary = new File(target.getAbsolutePath() + ".tmp");
        try {
            JSONObject root = new JSONObject();
            root.put("saved_at", entry.savedAt);
            root.put("body", entry.body);
            try (BufferedWriter output = new BufferedWriter(new OutputStreamWriter(
                    new FileOutputStream(temporary, false), StandardCharsets.UTF_8))) {
                output.write(root.toString());
                output.flush();
            }
            // Tries a plain rename, then deleting the target and renaming again.
            if (temporary.renameTo(target) || (target.exists() && target.delete() && temporary.renameTo(target))) return;
            // Rename failed; copy the temporary file over the target instead
            try (FileInputStream input = new FileInputStream(temporary); FileOutputStream output = new FileOutputStream(target, false)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = input.read(buffer)) > 0) output.write(buffer, 0, read);
                output.flush();
            }
            safeDelete(temporary);
        } catch (Exception ignored) {
            // Disk write failed; the in-memory entry stays usable.
            safeDelete(temporary);
        }
    }

    private static File fileFor(Context context, String key) {
        // The file name is the 64-hex-digit SHA-256 of the key, so any key maps to a valid file
        // name.
        File directory = new File(context.getApplicationContext().getCacheDir(), DIR_NAME);
        return new File(directory, sha256(key) + ".json");
    }

    private static String readAll(File input) throws Exception {
        // Initial capacity is capped at 1 Mi chars; longer files are still read fully.
        StringBuilder out = new StringBuilder((int) Math.min(input.length(), 1024L * 1024L));
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                new FileInputStream(input), StandardCharsets.UTF_8))) {
            char[] buffer = new char[8192];
            int read;
            while ((read = reader.read(buffer)) > 0) out.append(buffer, 0, read);
        }
        return out.toString();
    }

    private static String sha256(String value) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest(value.getBytes(StandardCharsets.UTF_8));
            StringBuilder output = new StringBuilder(digest.length * 2);
            // Masking with 0xff keeps negative bytes from sign-extending, giving exactly two
            // lowercase hex digits per byte.
            for (byte b : digest) output.append(String.format(Locale.US, "%02x", b & 0xff));
            return output.toString();
        } catch (Exception ignored) {
            // Without a SHA-256 digest the file name falls back to the key's hashCode in hex.
            return Integer.toHexString(value.hashCode());
        }
    }

    private static void safeDelete(File file) {
        if (file == null) return;
        try { file.delete(); } catch (Exception ignored) {}
    }
}
