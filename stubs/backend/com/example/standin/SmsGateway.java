package com.example.standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the SMS gateway (no message is sent): each code it would send is printed to stdout,
 * appended to target/standin-sms.log and kept in {@link #sent}, where a run or a test reads it.
 */
public final class SmsGateway {
    public static final Path LOG = Paths.get("target", "standin-sms.log");
    public final List<String> sent = new CopyOnWriteArrayList<>();
    private final Map<String, String> last = new ConcurrentHashMap<>();

    public void send(String mobile, String code) {
        String line = "SMS to " + mobile + ": code " + code;
        sent.add(line);
        last.put(mobile, code);
        System.out.println("[backend stand-in] " + line);
        try {
            Files.createDirectories(LOG.getParent());
            Files.write(LOG, (line + "\n").getBytes(StandardCharsets.UTF_8),
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException ignored) {
        }
    }

    /** The last code sent to this mobile, or "". */
    public String lastCode(String mobile) {
        String code = last.get(mobile);
        return code == null ? "" : code;
    }
}
