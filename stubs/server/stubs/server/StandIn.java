package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the servers the app calls (not reachable here): one HTTPS server on 127.0.0.1:443 that answers
 * for every name in stubs/hosts. By Host: auth.sdk.example -> the auth-service look-up and *.api-host.example /
 * partner hosts -> the REST API and content downloads ({@link Api}); *.s3.amazonaws.com (with the bucket-region look-up
 * on *.s3-us-west-1) and cognito-identity.* ->
 * S3 and Cognito as the AWS SDK calls them ({@link Aws}); plus the SMTP receiver on 465 ({@link Mail}). It keeps
 * what it is sent in a {@link Store} that starts from data.json beside this file.
 * Tests and the start run it in-process: {@code StandIn.start()}; the JVM needs the flags of the pom's argLine.
 */
public final class StandIn {

    public static final String API_URL = "https://go.api-host.example";
    static final String PASSWORD = "changeit";
    /** Robolectric loads this class once per sandbox: the running servers are kept JVM-wide under this key. */
    private static final String RUNNING = "stubs.server.running";

    private static StandIn current;

    public final Store store;
    public final Mail mail;
    private final HttpsServer https;
    private final ExecutorService executor;

    /** Starts the servers (once; a server of another Robolectric sandbox is stopped first) and returns them. */
    public static synchronized StandIn start() {
        if (current != null) return current;
        Object other = System.getProperties().get(RUNNING);
        if (other instanceof AutoCloseable) {
            try {
                ((AutoCloseable) other).close();
            } catch (Exception ignored) {
            }
        }
        try {
            current = new StandIn();
        } catch (Exception e) {
            throw new IllegalStateException("stand-in server did not start", e);
        }
        AutoCloseable stopper = StandIn::stop;
        System.getProperties().put(RUNNING, stopper);
        return current;
    }

    public static synchronized void stop() {
        if (current == null) return;
        current.https.stop(0);
        current.executor.shutdownNow();
        current.mail.stop();
        current = null;
        System.getProperties().remove(RUNNING);
    }

    /** The folder stubs/ (system property stubs.dir, else ./stubs). */
    static Path dir() {
        return Paths.get(System.getProperty("stubs.dir", "stubs"));
    }

    private StandIn() throws Exception {
        store = new Store(dir().resolve("server/stubs/server/data.json"));
        SSLContext ssl = sslContext();
        Api api = new Api(store);
        Aws aws = new Aws(store);
        // One loopback address and one certificate answer for every host name, where S3 and
        // Cognito are each reached at servers of their own.
        https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", exchange -> {
            Call call = new Call(exchange);
            try {
                String host = call.host();
                if (host.endsWith("s3.amazonaws.com")) {
                    aws.s3(call);
                } else if (host.endsWith(".s3-us-west-1.amazonaws.com")) {
                    aws.bucketRegion(call);
                } else if (host.startsWith("cognito-identity.")) {
                    aws.cognito(call);
                } else {
                    api.handle(call);
                }
            } catch (Throwable e) {
                e.printStackTrace();
                if (!call.answered) call.error(500, "internal_error", "Internal server error");
            } finally {
                exchange.close();
            }
        });
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-https");
            t.setDaemon(true);
            return t;
        });
        https.setExecutor(executor);
        https.start();
        mail = new Mail(keyStoreFile());
    }

    static Path keyStoreFile() {
        return Paths.get(System.getProperty("stubs.keystore", "target/stubs/server.p12"));
    }

    private static SSLContext sslContext() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keyStoreFile())) {
            keyStore.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        return ssl;
    }

    /** One request and its answer: parsed query, form, multipart parts and JSON body; replies JSON or bytes. */
    static final class Call {
        static final Gson GSON = new GsonBuilder().serializeNulls().create();

        final HttpExchange exchange;
        final String method;
        final String path;
        final Map<String, List<String>> query;
        final byte[] body;
        private Map<String, List<String>> form;
        private Map<String, byte[]> parts;
        boolean answered;

        Call(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            this.method = exchange.getRequestMethod();
            this.path = exchange.getRequestURI().getRawPath();
            this.query = decode(exchange.getRequestURI().getRawQuery());
            try (InputStream in = exchange.getRequestBody()) {
                this.body = in.readAllBytes();
            }
        }

        String host() {
            String host = header("Host");
            if (host == null) return "";
            int colon = host.indexOf(':');
            return (colon < 0 ? host : host.substring(0, colon)).toLowerCase(Locale.US);
        }

        String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        String query(String name) {
            List<String> values = query.get(name);
            return values == null || values.isEmpty() ? null : values.get(0);
        }

        /** Form field (urlencoded body) or multipart text part. */
        String field(String name) {
            String type = header("Content-Type");
            if (type != null && type.startsWith("multipart/")) {
                byte[] part = parts().get(name);
                return part == null ? null : new String(part, StandardCharsets.UTF_8);
            }
            if (form == null) form = decode(new String(body, StandardCharsets.UTF_8));
            List<String> values = form.get(name);
            return values == null || values.isEmpty() ? null : values.get(0);
        }

        List<String> fields(String name) {
            field(name);
            List<String> values = form == null ? null : form.get(name);
            return values == null ? new ArrayList<>() : values;
        }

        /** Form fields whose names start with prefix, e.g. "demonstration[". */
        Map<String, String> fieldsStartingWith(String prefix) {
            field(prefix);
            Map<String, String> out = new LinkedHashMap<>();
            if (form != null) {
                for (Map.Entry<String, List<String>> e : form.entrySet()) {
                    if (e.getKey().startsWith(prefix) && !e.getValue().isEmpty()) out.put(e.getKey(), e.getValue().get(0));
                }
            }
            return out;
        }

        byte[] part(String name) {
            return parts().get(name);
        }

        JsonObject json() {
            if (body.length == 0) return new JsonObject();
            JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        }

        void json(int status, JsonElement json) throws IOException {
            bytes(status, "application/json; charset=utf-8", GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
        }

        /** An error in the RestError form: error, error_key, error_details {title, message}, errors [message]. */
        void error(int status, String key, String message) throws IOException {
            json(status, Store.restError(key, message));
        }

        void bytes(int status, String contentType, byte[] data) throws IOException {
            answered = true;
            if (contentType != null) exchange.getResponseHeaders().set("Content-Type", contentType);
            boolean empty = data == null || data.length == 0 || "HEAD".equals(method);
            exchange.sendResponseHeaders(status, empty ? -1 : data.length);
            if (!empty) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(data);
                }
            }
        }

        private Map<String, byte[]> parts() {
            if (parts == null) parts = multipart(body, header("Content-Type"));
            return parts;
        }

        static Map<String, List<String>> decode(String raw) {
            Map<String, List<String>> out = new LinkedHashMap<>();
            if (raw == null || raw.isEmpty()) return out;
            for (String pair : raw.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                out.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
            }
            return out;
        }

        /** multipart/form-data: part name -> content. */
        static Map<String, byte[]> multipart(byte[] body, String contentType) {
            Map<String, byte[]> out = new LinkedHashMap<>();
            int b = contentType == null ? -1 : contentType.indexOf("boundary=");
            if (b < 0) return out;
            String boundary = contentType.substring(b + 9).replace("\"", "");
            int semi = boundary.indexOf(';');
            if (semi >= 0) boundary = boundary.substring(0, semi);
            byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int at = indexOf(body, delimiter, 0);
            while (at >= 0) {
                int start = at + delimiter.length;
                if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
                int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                int next = indexOf(body, delimiter, start);
                if (headersEnd < 0 || next < 0) break;
                String headers = new String(body, start, headersEnd - start, StandardCharsets.ISO_8859_1);
                int n = headers.indexOf("name=\"");
                if (n >= 0) {
                    String name = headers.substring(n + 6, headers.indexOf('"', n + 6));
                    int end = next - 2; // the CRLF before the delimiter
                    ByteArrayOutputStream content = new ByteArrayOutputStream();
                    content.write(body, headersEnd + 4, Math.max(0, end - headersEnd - 4));
                    out.put(name, content.toByteArray());
                }
                at = next;
            }
            return out;
        }

        static int indexOf(byte[] data, byte[] pattern, int from) {
            outer:
            for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
                for (int j = 0; j < pattern.length; j++) {
                    if (data[i + j] != pattern[j]) continue outer;
                }
                return i;
            }
            return -1;
        }
    }
}
