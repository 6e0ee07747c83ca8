/*
 * Serializes a cabinet draft snapshot, made of a metadata string, an optional photo and up to two
 * reference images, to a binary layout and reads it back. write emits a marker int, then each byte
 * block as a length int followed by its bytes, with -1 for an absent photo, then the reference
 * count and the references. read checks the same fields in the same order and rejects any size out
 * of range or bytes left at the end.
 */
package com.example.asankabinet.cabinetai;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

final class CabinetDraftCodec {
    /**
     * Limits are in bytes: 262,144 for the UTF-8 metadata and 1,572,864 for each image.
     */
    static final int MAX_META = 256 * 1024;
    static final int MAX_IMAGE = 1536 * 1024;
    static final int MAGIC = 0x43414431;

    static final class Snapshot {
        final String meta;
        final byte[] photo;
        final byte[][] refs;

        Snapshot(String meta, byte[] photo, byte[][] refs) {
            this.meta = meta;
            this.photo = photo;
            this.refs = refs.clone();
        }

        /**
         * Arrays.equals on byte[][] compares elements with equals, which for arrays is identity,
         * so refs, like photo, match only when they are the same array objects.
         */
        boolean same(Snapshot right) {
            return right != null && meta.equals(right.meta) && photo == right.photo
                    && Arrays.equals(refs, right.refs);
        }
    }

    private static void put(DataOutputStream out, byte[] value, int limit) throws IOException {
        if (value == null) {
            out.writeInt(-1); return;
        }
        // Empty arrays are rejected as well as oversized ones, so a stored length is always at
        // least 1 or -1.
        if (value.length <= 0 || value.length > limit) {
            throw new IOException("draft size");
        }
        out.writeInt(value.length); out.write(value);
    }

    private static byte[] get(DataInputStream in, int limit, boolean nullable) throws IOException {
        int size = in.readInt();
        // -1 means absent only where the caller allows it; for metadata and references it falls
        // into the size error below.
        if (size == -1 && nullable) return null;
        if (size <= 0 || size > limit) {
            throw new IOException("draft size");
        }
        byte[] value = new byte[size]; in.readFully(value); return value;
    }

    static void write(OutputStream output, Snapshot value) throws IOException {
        if (value.refs.length > 2) {
            throw new IOException("draft refs");
        }
        DataOutputStream out = new DataOutputStream(new BufferedOutputStream(output));
        out.writeInt(MAGIC); put(out, value.meta.getBytes(StandardCharsets.UTF_8), MAX_META);
        put(out, value.photo, MAX_IMAGE); out.writeInt(value.refs.length);
        for (byte[] ref : value.refs) {
            if (ref == null) {
                throw new IOException("draft ref");
            }
            put(out, ref, MAX_IMAGE);
        }
        // Flushing pushes the buffered bytes into the caller's stream, which stays open; without
        // it the tail of the draft could be lost when that stream is finished.
        out.flush();
    }

    static Snapshot read(InputStream input) throws IOException {
        DataInputStream in = new DataInputStream(new BufferedInputStream(input));
        if (in.readInt() != MAGIC) {
            throw new IOException("draft version");
        }
        String meta = new String(get(in, MAX_META, false), StandardCharsets.UTF_8);
        byte[] photo = get(in, MAX_IMAGE, true); int count = in.readInt();
        if (count < 0 || count > 2) {
            throw new IOException("draft refs");
        }
        byte[][] refs = new byte[count][];
        for (int i = 0; i < count; i++) {
            refs[i] = get(in, MAX_IMAGE, false);
        }
        // The data must end right after the last reference; any extra byte fails the read.
        if (in.read() != -1) {
            throw new IOException("draft trailing data");
        }
        return new Snapshot(meta, photo, refs);
    }
}
