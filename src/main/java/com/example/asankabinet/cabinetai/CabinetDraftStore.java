/*
 * Keeps one draft snapshot per account in the app's no-backup files directory and does all disk
 * work on a single shared background thread. load, save and delete each return a Future, so
 * callers get results or failures through get. Because the executor runs tasks one at a time in
 * submission order, a load queued after a save sees that save.
 */
package com.example.asankabinet.cabinetai;

import android.content.Context;
import android.util.AtomicFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

final class CabinetDraftStore {
    private static final ExecutorService DISK = Executors.newSingleThreadExecutor();
    private final AtomicFile file;

    CabinetDraftStore(Context context, String accountMobile) throws Exception {
        // Accepts only 11 digits starting with 09; anything else fails before a file path is
        // built.
        if (accountMobile == null || !accountMobile.matches("09[0-9]{9}")) {
            throw new IOException("account");
        }
        // The draft file is named after the SHA-256 hex of the account mobile.
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(
                accountMobile.getBytes(StandardCharsets.UTF_8));
        StringBuilder name = new StringBuilder();
        for (byte value : digest) {
            // Masking with 0xff renders each byte as two lowercase hex digits, for example -1
            // becomes ff, so the name is 64 characters.
            name.append(String.format(Locale.US, "%02x", value & 0xff));
        }
        File folder = new File(context.getNoBackupFilesDir(), "cabinet_draft_v1");
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("draft folder");
        }
        file = new AtomicFile(new File(folder, name + ".bin"));
    }

    Future<CabinetDraftCodec.Snapshot> load() {
        return DISK.submit(() -> {
            try (FileInputStream input = file.openRead()) {
                return CabinetDraftCodec.read(input);
            } catch (FileNotFoundException missing) {
                // No file at all means no draft and yields null; a not-found error while the file
                // exists is passed on.
                if (file.getBaseFile().exists()) {
                    throw missing;
                }
                return null;
            }
        });
    }

    Future<?> save(CabinetDraftCodec.Snapshot draft) {
        return DISK.submit(() -> {
            FileOutputStream output = null;
            try {
                output = file.startWrite();
                CabinetDraftCodec.write(output, draft);
                file.finishWrite(output);
                return null;
            } catch (Exception error) {
                // failWrite discards the partly written file so the previous draft stays, and the
                // error is rethrown to fail the Future.
                if (output != null) {
                    file.failWrite(output);
                }
                throw error;
            }
        });
    }

    Future<?> delete() {
        return DISK.submit(() -> {
            file.delete();
            if (file.getBaseFile().exists()) {
                throw new IOException("draft delete");
            }
            return null;
        });
    }
}
