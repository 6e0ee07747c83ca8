/*
 * Keeps per-account cabinet drafts and rendered result images in app storage, one file per
 * 32-hex-digit id inside a folder derived from the account. Every read, write, list and delete
 * runs as a task on one shared single-thread executor, so tasks from all store instances run one
 * at a time. Callers get a Future whose get() rethrows any IOException or parse error. Drafts
 * (.bin) are written through CabinetDraftCodec and listed by reading only their metadata header.
 * Results (.result) have their own header followed by a length-prefixed image. Both kinds hold the
 * owner account and id in JSON metadata, which reads check before using a file.
 */
package com.example.asankabinet.cabinetai;

import android.content.Context;
import android.util.AtomicFile;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONObject;

final class CabinetProjectStore {
    /**
     * Maximum number of distinct draft ids per account; save refuses a new id once this many
     * exist, but rewriting an existing id is still allowed.
     */
    static final int LIMIT = 40;
    /**
     * Static, so every store instance shares it; because it has one thread, the count check and
     * the write in save run with no other store task between them.
     */
    private static final ExecutorService DISK =
            Executors.newSingleThreadExecutor();

    /**
     * List row built from a draft's metadata; when meta is null the row is flagged unreadable and
     * gets a fixed placeholder project title, empty customer and job, and completed false.
     */
    static final class Entry {
        final String id;
        final String project;
        final String customer;
        final String job;
        /**
         * Last-modified time of the base file in milliseconds, used to sort the list newest first.
         */
        final long time;
        final boolean completed;
        final boolean unreadable;

        Entry(String id, JSONObject meta, long time) {
            this.id = id;
            this.time = time;
            unreadable = meta == null;
            project = meta == null ? "پرونده غیرقابل خواندن" :
                    meta.optString("project");
            customer = meta == null ? "" : meta.optString("customer");
            job = meta == null ? "" : meta.optString("job");
            completed = meta != null && meta.optBoolean("completed");
        }
    }

    final File dir;
    private final String owner;

    /**
     * Refuses any account that is not exactly 11 digits starting with 09 before touching disk; for
     * example 09123456789 passes, while 9123456789 or 0912345678a fail.
     */
    CabinetProjectStore(Context context, String account) throws Exception {
        if (account == null || !account.matches("09[0-9]{9}"))
            throw new IOException("account");
        owner = account;
        // Each account gets its own folder, named by the SHA-256 of the account.
        byte[] digest = MessageDigest.getInstance("SHA-256")
                .digest(account.getBytes(StandardCharsets.UTF_8));
        // Each digest byte becomes two lowercase hex digits, masked with 255 so a negative byte
        // prints as, for example, ff; the 32-byte digest gives a 64-character folder name.
        StringBuilder owner = new StringBuilder();
        for (byte b : digest)
            owner.append(String.format(Locale.US, "%02x", b & 255));
        // getNoBackupFilesDir keeps these files out of automatic backup; mkdirs runs only when the
        // folder is missing, and if it cannot be created the constructor fails.
        dir = new File(context.getNoBackupFilesDir(),
                "cabinet_projects_v1/" + owner);
        if (!dir.isDirectory() && !dir.mkdirs())
            throw new IOException("project folder");
    }

    /**
     * Ids are exactly 32 lowercase hex digits, which keeps separators and dots out of the file
     * names built from them.
     */
    static boolean validId(String id) {
        return id != null && id.matches("[a-f0-9]{32}");
    }

    private AtomicFile file(String id) throws IOException {
        if (!validId(id)) throw new IOException("project id");
        return new AtomicFile(new File(dir, id + ".bin"));
    }

    /**
     * AtomicFile can leave a .bak or .new file beside the base file around a write, so those names
     * count as the same id, and the set merges them into one entry. Throws if the folder cannot be
     * listed.
     */
    private Set<String> ids() throws IOException {
        File[] files = dir.listFiles();
        if (files == null) throw new IOException("project list");
        Set<String> out = new HashSet<>();
        for (File file : files) {
            String name = file.getName();
            if (name.matches("[a-f0-9]{32}\\.bin(\\.bak|\\.new)?"))
                out.add(name.substring(0, 32));
        }
        return out;
    }

    /**
     * Parses the snapshot's JSON metadata and requires owner to equal this store's account and
     * localProject to equal the requested id, so a file stored under another name or account is
     * refused.
     */
    private JSONObject checked(CabinetDraftCodec.Snapshot snapshot, String id)
            throws Exception {
        JSONObject meta = new JSONObject(snapshot.meta);
        if (!owner.equals(meta.optString("owner")) ||
                !id.equals(meta.optString("localProject")))
            throw new IOException("project owner/id");
        return meta;
    }

    /**
     * The task checks the metadata, validates the id, applies the archive limit and then writes;
     * because AtomicFile replaces the file only on finishWrite, an earlier failure leaves the
     * previous file in place.
     */
    Future<?> save(String id, CabinetDraftCodec.Snapshot snapshot) {
        return DISK.submit(() -> {
            checked(snapshot, id);
            AtomicFile target = file(id);
            Set<String> existing = ids();
            // With 40 ids present, a new id is refused, while saving one of those 40 again passes.
            if (!existing.contains(id) && existing.size() >= LIMIT)
                throw new IOException("archive full");
            FileOutputStream stream = null;
            try {
                stream = target.startWrite();
                CabinetDraftCodec.write(stream, snapshot);
                target.finishWrite(stream);
            } catch (Exception e) {
                // failWrite discards the partial write and keeps the old contents; stream is null
                // only when startWrite itself threw.
                if (stream != null) target.failWrite(stream);
                throw e;
            }
            return null;
        });
    }

    /**
     * Decodes the full snapshot and then rechecks owner and id, so a file that decodes but belongs
     * to another account or id still makes the Future fail.
     */
    Future<CabinetDraftCodec.Snapshot> load(String id) {
        return DISK.submit(() -> {
            try (FileInputStream input = file(id).openRead()) {
                CabinetDraftCodec.Snapshot snapshot =
                        CabinetDraftCodec.read(input);
                checked(snapshot, id);
                return snapshot;
            }
        });
    }

    /**
     * Builds one Entry per id, newest first. A file that cannot be opened, has the wrong header or
     * carries another owner or id still appears in the list, as an unreadable entry.
     */
    Future<List<Entry>> list() {
        return DISK.submit(() -> {
            List<Entry> out = new ArrayList<>();
            for (String id : ids()) {
                AtomicFile source = file(id);
                JSONObject meta = null;
                // Only the metadata header is read; unreadable files are listed with null metadata.
                try (FileInputStream input = source.openRead();
                     DataInputStream data = new DataInputStream(
                             new BufferedInputStream(input))) {
                    // The header read here is a fixed int marker, then an int metadata length,
                    // then that many UTF-8 bytes of JSON.
                    if (data.readInt() != 0x43414431)
                        throw new IOException("version");
                    int len = data.readInt();
                    // The length must be 1 to 262144 bytes (1 << 18), which limits the allocation
                    // below.
                    if (len <= 0 || len > (1 << 18))
                        throw new IOException("metadata");
                    byte[] bytes = new byte[len];
                    data.readFully(bytes);
                    JSONObject candidate = new JSONObject(
                            new String(bytes, StandardCharsets.UTF_8));
                    // A header that parses but names another owner or id leaves meta null, so the
                    // entry is shown as unreadable.
                    if (owner.equals(candidate.optString("owner")) &&
                            id.equals(candidate.optString("localProject")))
                        meta = candidate;
                } catch (Exception ignored) {
                }
                out.add(new Entry(id, meta,
                        source.getBaseFile().lastModified()));
            }
            out.sort((a, b) -> Long.compare(b.time, a.time));
            return out;
        });
    }

    /**
     * AtomicFile.delete removes the base file and its backup; the listing afterwards confirms no
     * .bin, .bak or .new name remains for the id, and the Future fails if one does.
     */
    Future<?> delete(String id) {
        return DISK.submit(() -> {
            file(id).delete();
            if (ids().contains(id)) throw new IOException("delete");
            return null;
        });
    }

    /**
     * At most 40 result ids per account, counted the same way as drafts.
     */
    static final int RESULT_LIMIT = 40;
    /**
     * 6 << 20 is 6291456 bytes, the largest image a result file may hold.
     */
    static final int RESULT_MAX = 6 << 20;
    private static final int RESULT_MAGIC = 0x43415231;

    /**
     * Row for the result list; each field comes from optString, so a missing key becomes an empty
     * string.
     */
    static final class ResultEntry {
        final String id;
        final String root;
        final String project;
        final String customer;
        final String date;

        ResultEntry(JSONObject meta) {
            id = meta.optString("id");
            root = meta.optString("root");
            project = meta.optString("project");
            customer = meta.optString("customer");
            date = meta.optString("date");
        }
    }

    private AtomicFile resultFile(String id) throws IOException {
        if (!validId(id)) throw new IOException("result id");
        return new AtomicFile(new File(dir, id + ".result"));
    }

    /**
     * Result files get the same treatment of .bak and .new names as drafts.
     */
    private Set<String> resultIds() throws IOException {
        File[] files = dir.listFiles();
        if (files == null) throw new IOException("result list");
        Set<String> out = new HashSet<>();
        for (File file : files) {
            String name = file.getName();
            if (name.matches("[a-f0-9]{32}\\.result(\\.bak|\\.new)?"))
                out.add(name.substring(0, 32));
        }
        return out;
    }

    /**
     * Reads the marker, a metadata length of 1 to 16384 bytes (1 << 14) and the JSON, checks that
     * owner and id match, and leaves the stream positioned at the image length.
     */
    private JSONObject readResultMeta(DataInputStream data, String id)
            throws Exception {
        if (data.readInt() != RESULT_MAGIC)
            throw new IOException("result version");
        int len = data.readInt();
        if (len <= 0 || len > (1 << 14))
            throw new IOException("result metadata");
        byte[] bytes = new byte[len];
        data.readFully(bytes);
        JSONObject meta = new JSONObject(
                new String(bytes, StandardCharsets.UTF_8));
        if (!owner.equals(meta.optString("owner")) ||
                !id.equals(meta.optString("id")))
            throw new IOException("result owner");
        return meta;
    }

    /**
     * Writes the marker, metadata length, metadata JSON, image length and image bytes in that
     * order, which is the layout loadResult reads back.
     */
    Future<?> saveResult(String id, String root, String project,
                         String customer, String date, byte[] image) {
        return DISK.submit(() -> {
            if (image == null || image.length == 0 ||
                    image.length > RESULT_MAX)
                throw new IOException("image size");
            AtomicFile target = resultFile(id);
            Set<String> existing = resultIds();
            if (!existing.contains(id) &&
                    existing.size() >= RESULT_LIMIT)
                throw new IOException("result archive full");
            // An intact result with this id is kept; a damaged one is overwritten.
            if (existing.contains(id)) {
                // The existing file counts as intact only if its header checks out, its image
                // length is in range, all those bytes can be skipped and nothing follows; in that
                // case the task returns without writing and the new image is not stored.
                try (DataInputStream data = new DataInputStream(
                        new BufferedInputStream(target.openRead()))) {
                    readResultMeta(data, id);
                    int len = data.readInt();
                    if (len > 0 && len <= RESULT_MAX &&
                            data.skipBytes(len) == len &&
                            data.read() == -1) return null;
                } catch (Exception ignored) {
                }
            }
            JSONObject meta = new JSONObject();
            meta.put("owner", owner);
            meta.put("id", id);
            // A root that is not a valid id is replaced by the result's own id, so null or an
            // empty string gives root equal to id.
            meta.put("root", validId(root) ? root : id);
            meta.put("project", project);
            meta.put("customer", customer);
            meta.put("date", date);
            byte[] bytes = meta.toString()
                    .getBytes(StandardCharsets.UTF_8);
            // This check runs before writing, so a file never holds metadata that readResultMeta
            // would reject.
            if (bytes.length > (1 << 14))
                throw new IOException("result metadata");
            FileOutputStream out = null;
            try {
                out = target.startWrite();
                DataOutputStream output = new DataOutputStream(
                        new BufferedOutputStream(out));
                output.writeInt(RESULT_MAGIC);
                output.writeInt(bytes.length);
                output.write(bytes);
                output.writeInt(image.length);
                output.write(image);
                // flush pushes the buffered bytes into the AtomicFile stream before finishWrite
                // syncs and commits it.
                output.flush();
                target.finishWrite(out);
            } catch (Exception e) {
                if (out != null) target.failWrite(out);
                throw e;
            }
            return null;
        });
    }

    /**
     * Files whose header fails the checks are left out of the list; the rest are sorted by their
     * date strings in descending string order.
     */
    Future<List<ResultEntry>> listResults() {
        return DISK.submit(() -> {
            List<ResultEntry> out = new ArrayList<>();
            for (String id : resultIds()) {
                try (DataInputStream input = new DataInputStream(
                        new BufferedInputStream(
                                resultFile(id).openRead()))) {
                    out.add(new ResultEntry(readResultMeta(input, id)));
                } catch (Exception ignored) {
                }
            }
            out.sort((a, b) -> b.date.compareTo(a.date));
            return out;
        });
    }

    /**
     * Returns only the image bytes; a length outside 1 to RESULT_MAX, a short file or any byte
     * after the image makes the Future fail.
     */
    Future<byte[]> loadResult(String id) {
        return DISK.submit(() -> {
            try (DataInputStream input = new DataInputStream(
                    new BufferedInputStream(
                            resultFile(id).openRead()))) {
                readResultMeta(input, id);
                int len = input.readInt();
                if (len <= 0 || len > RESULT_MAX)
                    throw new IOException("result size");
                byte[] image = new byte[len];
                input.readFully(image);
                if (input.read() != -1)
                    throw new IOException("result trailing");
                return image;
            }
        });
    }

    /**
     * As with drafts, the listing afterwards confirms that no file name for the id remains.
     */
    Future<?> deleteResult(String id) {
        return DISK.submit(() -> {
            resultFile(id).delete();
            if (resultIds().contains(id))
                throw new IOException("result delete");
            return null;
        });
    }
}
