package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * What the stand-in server holds: tables of JSON rows (users with passwords, customers, tickets, notes, photos,
 * videos, attachments, demonstrations, shares, reports, content entities, self-service links ...), user sessions,
 * the server settings and the objects put to S3. It starts from data.json; {@link #reset()} reloads it.
 */
public final class Store {

    private static final SecureRandom RANDOM = new SecureRandom();

    private final Path file;
    private final Map<String, Table> tables = new LinkedHashMap<>();
    /** Session token -> user id. */
    final Map<String, Integer> sessions = new LinkedHashMap<>();
    /** S3 objects, "bucket/key" -> bytes. */
    public final Map<String, byte[]> objects = new LinkedHashMap<>();
    /** S3 requests in the order they came: "PUT bucket/key", "POST bucket/key uploads", "PUT bucket/key part 2", ... */
    public final List<String> s3Requests = new ArrayList<>();
    /** Multipart uploads in progress: upload id -> "bucket/key" and the parts put so far. */
    final Map<String, String> multipartTargets = new LinkedHashMap<>();
    final Map<String, java.util.TreeMap<Integer, byte[]>> multipartParts = new LinkedHashMap<>();
    /** Bytes the server made itself (report PDFs) or was sent (photo thumbnails), by content entity id. */
    public final Map<Integer, byte[]> contentBytes = new LinkedHashMap<>();
    /** Self-service links sent by send_deeplink: {to, url}. */
    public final List<JsonObject> outbox = new ArrayList<>();
    /** Bits per second of a live stream that reach the server (0: all that is sent); heartbeats report what arrived. */
    public volatile long streamUplink;
    JsonObject settings;
    public JsonObject reportSettings;
    JsonArray versions;

    Store(Path file) throws IOException {
        this.file = file;
        reset();
    }

    /** Forgets everything and loads data.json again. */
    public synchronized void reset() throws IOException {
        tables.clear();
        sessions.clear();
        objects.clear();
        s3Requests.clear();
        multipartTargets.clear();
        multipartParts.clear();
        contentBytes.clear();
        outbox.clear();
        streamUplink = 0;
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(file), StandardCharsets.UTF_8)).getAsJsonObject();
        settings = data.getAsJsonObject("settings");
        reportSettings = data.getAsJsonObject("report_settings");
        versions = data.getAsJsonArray("versions");
        for (Map.Entry<String, JsonElement> e : data.entrySet()) {
            if (!e.getValue().isJsonArray() || e.getKey().equals("versions")) continue;
            Table table = table(e.getKey());
            for (JsonElement row : e.getValue().getAsJsonArray()) table.add(row.getAsJsonObject().deepCopy());
        }
    }

    public synchronized Table table(String name) {
        return tables.computeIfAbsent(name, k -> new Table());
    }

    public synchronized JsonObject settings() {
        return settings;
    }

    /** Adds a link the app can open (GET returns the given JSON, with env added) and returns its URL. */
    public synchronized String addDeepLink(JsonObject link) {
        JsonObject row = new JsonObject();
        row.addProperty("code", hex(16));
        row.add("link", link);
        table("deep_links").add(row);
        return StandIn.API_URL + "/deeplinks/" + row.get("code").getAsString();
    }

    /** Asks the app, through the next heartbeat of the video, for a remote action (e.g. "snapshoter_take"). */
    public synchronized void remoteAction(String videoUuid, String action) {
        JsonObject video = table("videos").first("uuid_hash", videoUuid);
        if (video == null) throw new IllegalArgumentException("no video " + videoUuid);
        if (!video.has("remote_actions")) video.add("remote_actions", new JsonObject());
        video.getAsJsonObject("remote_actions").addProperty(action, System.currentTimeMillis());
    }

    /** Rows by id, in insertion order; a row without "id" gets the next one. */
    public static final class Table {
        private final LinkedHashMap<Integer, JsonObject> rows = new LinkedHashMap<>();
        private int next = 1;

        public synchronized JsonObject add(JsonObject row) {
            if (!row.has("id") || row.get("id").isJsonNull()) row.addProperty("id", next);
            int id = row.get("id").getAsInt();
            next = Math.max(next, id + 1);
            rows.put(id, row);
            return row;
        }

        public synchronized JsonObject get(Integer id) {
            return id == null ? null : rows.get(id);
        }

        public synchronized JsonObject remove(Integer id) {
            return rows.remove(id);
        }

        public synchronized List<JsonObject> all() {
            return new ArrayList<>(rows.values());
        }

        public synchronized List<JsonObject> where(String field, Object value) {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject row : rows.values()) {
                if (matches(row, field, value)) out.add(row);
            }
            return out;
        }

        public synchronized JsonObject first(String field, Object value) {
            for (JsonObject row : rows.values()) {
                if (matches(row, field, value)) return row;
            }
            return null;
        }

        private static boolean matches(JsonObject row, String field, Object value) {
            JsonElement e = row.get(field);
            if (e == null || e.isJsonNull() || value == null) return false;
            if (value instanceof Number) return e.isJsonPrimitive() && e.getAsJsonPrimitive().isNumber()
                    ? e.getAsDouble() == ((Number) value).doubleValue() : e.getAsString().equals(value.toString());
            return e.getAsString().equalsIgnoreCase(value.toString());
        }
    }

    // helpers

    /** Dates as the app's Gson writes and reads them. */
    static String date(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    static String now() {
        return date(System.currentTimeMillis());
    }

    static String hex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    static String str(JsonObject o, String name) {
        JsonElement e = o == null ? null : o.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static Integer integer(JsonObject o, String name) {
        JsonElement e = o == null ? null : o.get(name);
        if (e == null || e.isJsonNull()) return null;
        try {
            return e.getAsInt();
        } catch (RuntimeException notNumber) {
            return null;
        }
    }

    static Integer parseInt(String s) {
        try {
            return s == null ? null : Integer.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static Double parseDouble(String s) {
        try {
            return s == null || s.isEmpty() ? null : Double.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static JsonObject restError(String key, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("error", message);
        error.addProperty("error_key", key);
        JsonObject details = new JsonObject();
        details.addProperty("title", "Error");
        details.addProperty("message", message);
        error.add("error_details", details);
        JsonArray errors = new JsonArray();
        errors.add(message);
        error.add("errors", errors);
        return error;
    }
}
