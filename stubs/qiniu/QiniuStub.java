/*
 * Stand-in for Qiniu's storage servers (Qiniu itself cannot be reached from here), for runs and
 * tests on this machine: `java stubs/qiniu/QiniuStub.java PORT ACCESS_KEY SECRET_KEY`.
 * It answers the calls that the Qiniu Java SDK makes for this project, on plain http, keeping the
 * files in memory:
 *   POST /                  form upload (token, key, file); the upload token is checked
 *   POST /move/SRC/DEST[/force/B]  move (rename) an object; SRC, DEST are urlsafe-base64 "bucket:key"
 *   POST|GET /stat/ENTRY    an object's size, hash, MIME type and time
 *   GET /KEY                the object's bytes (the download domain of the bucket)
 * Management calls need a valid "QBox AK:SIGN" Authorization. Errors are Qiniu's codes: 401 bad
 * token or signature, 612 no such file, 614 file exists.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class QiniuStub {

    static final class StoredFile {
        final byte[] data;
        final String mimeType;
        final long putTime = System.currentTimeMillis() * 10000;

        StoredFile(byte[] data, String mimeType) {
            this.data = data;
            this.mimeType = mimeType;
        }
    }

    private final Map<String, StoredFile> files = new ConcurrentHashMap<>();
    private final String accessKey;
    private final String secretKey;

    QiniuStub(String accessKey, String secretKey) {
        this.accessKey = accessKey;
        this.secretKey = secretKey;
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        QiniuStub stub = new QiniuStub(args[1], args[2]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", stub::handle);
        server.start();
        System.out.println("qiniu stub listening on 127.0.0.1:" + port);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            byte[] body = readAll(ex.getRequestBody());
            String path = ex.getRequestURI().getRawPath();
            if ("/".equals(path) && "POST".equals(ex.getRequestMethod())) {
                upload(ex, body);
            } else if (path.startsWith("/move/")) {
                if (authorized(ex, body)) {
                    move(ex, path);
                }
            } else if (path.startsWith("/stat/")) {
                if (authorized(ex, body)) {
                    stat(ex, path);
                }
            } else if ("GET".equals(ex.getRequestMethod())) {
                download(ex, ex.getRequestURI().getPath().substring(1));
            } else {
                reply(ex, 404, "{\"error\":\"no such api\"}");
            }
        } catch (RuntimeException e) {
            reply(ex, 400, "{\"error\":\"" + e.getMessage() + "\"}");
        } finally {
            ex.close();
        }
    }

    private void upload(HttpExchange ex, byte[] body) throws IOException {
        Map<String, byte[]> form = new HashMap<>();
        Map<String, String> types = new HashMap<>();
        parseMultipart(ex.getRequestHeaders().getFirst("Content-Type"), body, form, types);
        String token = form.containsKey("token") ? new String(form.get("token"), StandardCharsets.UTF_8) : "";
        String[] parts = token.split(":");
        if (parts.length != 3 || !accessKey.equals(parts[0]) || !sign(parts[2].getBytes(StandardCharsets.UTF_8)).equals(parts[1])) {
            reply(ex, 401, "{\"error\":\"bad token\"}");
            return;
        }
        String policy = new String(Base64.getUrlDecoder().decode(parts[2]), StandardCharsets.UTF_8);
        String scope = jsonString(policy, "scope");
        long deadline = Long.parseLong(jsonNumber(policy, "deadline"));
        if (deadline < System.currentTimeMillis() / 1000) {
            reply(ex, 401, "{\"error\":\"token out of date\"}");
            return;
        }
        String bucket = scope.contains(":") ? scope.substring(0, scope.indexOf(':')) : scope;
        byte[] data = form.get("file");
        String key = form.containsKey("key") ? new String(form.get("key"), StandardCharsets.UTF_8) : hash(data);
        if (scope.contains(":") && !scope.equals(bucket + ":" + key)) {
            reply(ex, 401, "{\"error\":\"key doesn't match with scope\"}");
            return;
        }
        // With a "bucket:key" scope, Qiniu lets the upload overwrite an existing object. This stub
        // refuses any key already stored with 614, whatever the scope.
        if (files.putIfAbsent(bucket + ":" + key, new StoredFile(data, types.get("file"))) != null) {
            reply(ex, 614, "{\"error\":\"file exists\"}");
            return;
        }
        // Qiniu answers with the put policy's returnBody when the policy sets one. This stub
        // ignores returnBody and always answers with the hash and the key.
        reply(ex, 200, "{\"hash\":\"" + hash(data) + "\",\"key\":\"" + escape(key) + "\"}");
    }

    private void move(HttpExchange ex, String path) throws IOException {
        String[] seg = path.substring(1).split("/");
        String src = entry(seg[1]);
        String dest = entry(seg[2]);
        boolean force = seg.length > 4 && "force".equals(seg[3]) && "true".equals(seg[4]);
        synchronized (files) {
            StoredFile file = files.get(src);
            if (file == null) {
                reply(ex, 612, "{\"error\":\"no such file or directory\"}");
                return;
            }
            if (!force && files.containsKey(dest)) {
                reply(ex, 614, "{\"error\":\"file exists\"}");
                return;
            }
            files.remove(src);
            files.put(dest, file);
        }
        reply(ex, 200, "{}");
    }

    private void stat(HttpExchange ex, String path) throws IOException {
        StoredFile file = files.get(entry(path.substring("/stat/".length())));
        if (file == null) {
            reply(ex, 612, "{\"error\":\"no such file or directory\"}");
            return;
        }
        reply(ex, 200, "{\"fsize\":" + file.data.length + ",\"hash\":\"" + hash(file.data) + "\",\"mimeType\":\""
                + (file.mimeType == null ? "application/octet-stream" : file.mimeType) + "\",\"putTime\":" + file.putTime + "}");
    }

    private void download(HttpExchange ex, String key) throws IOException {
        for (Map.Entry<String, StoredFile> e : files.entrySet()) {
            // Qiniu serves a key only from the domain of its own bucket and needs a signed URL for
            // a private bucket. This stub ignores any query and returns the first stored entry
            // with this key in any bucket.
            if (e.getKey().endsWith(":" + key) && e.getKey().indexOf(':') == e.getKey().length() - key.length() - 1) {
                StoredFile file = e.getValue();
                ex.getResponseHeaders().set("Content-Type", file.mimeType == null ? "application/octet-stream" : file.mimeType);
                ex.sendResponseHeaders(200, file.data.length);
                try (OutputStream os = ex.getResponseBody()) {
                    os.write(file.data);
                }
                return;
            }
        }
        reply(ex, 404, "{\"error\":\"Document not found\"}");
    }

    /** Checks "QBox AK:SIGN", SIGN being the HMAC-SHA1 of path[?query]\n[form body]. */
    private boolean authorized(HttpExchange ex, byte[] body) throws IOException {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        ByteArrayOutputStream signed = new ByteArrayOutputStream();
        String target = ex.getRequestURI().getRawPath();
        if (ex.getRequestURI().getRawQuery() != null) {
            target += "?" + ex.getRequestURI().getRawQuery();
        }
        signed.write((target + "\n").getBytes(StandardCharsets.UTF_8));
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase().startsWith("application/x-www-form-urlencoded")) {
            signed.write(body);
        }
        if (auth != null && auth.equals("QBox " + accessKey + ":" + sign(signed.toByteArray()))) {
            return true;
        }
        reply(ex, 401, "{\"error\":\"bad token\"}");
        return false;
    }

    private String sign(byte[] data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secretKey.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return Base64.getUrlEncoder().encodeToString(mac.doFinal(data));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String entry(String encoded) {
        return new String(Base64.getUrlDecoder().decode(encoded), StandardCharsets.UTF_8);
    }

    /**
     * This is a plain URL-safe SHA-1 of the whole file. Qiniu's etag instead prefixes a marker
     * byte to the digest and hashes 4 MB blocks for larger files, so these hashes differ from the
     * ones Qiniu reports.
     */
    private static String hash(byte[] data) {
        try {
            return Base64.getUrlEncoder().withoutPadding().encodeToString(MessageDigest.getInstance("SHA-1").digest(data));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String jsonString(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        return m.find() ? m.group(1).replace("\\\"", "\"").replace("\\\\", "\\") : "";
    }

    private static String jsonNumber(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*(\\d+)").matcher(json);
        return m.find() ? m.group(1) : "0";
    }

    private static String escape(String s) {
        return s.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    /** Splits a multipart/form-data body into its fields (name to bytes) and their content types. */
    private static void parseMultipart(String contentType, byte[] body, Map<String, byte[]> form, Map<String, String> types) {
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType == null ? "" : contentType);
        if (!bm.find()) {
            throw new IllegalArgumentException("not a multipart form");
        }
        byte[] delimiter = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2; // CRLF after the delimiter
            int next = indexOf(body, delimiter, start);
            if (next < 0) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            Matcher nm = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (nm.find()) {
                form.put(nm.group(1), Arrays.copyOfRange(body, headerEnd + 4, next - 2));
                Matcher tm = Pattern.compile("(?i)content-type:\\s*([^\\r\\n]+)").matcher(headers);
                if (tm.find()) {
                    types.put(nm.group(1), tm.group(1).trim());
                }
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void reply(HttpExchange ex, int status, String json) throws IOException {
        byte[] out = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.getResponseHeaders().set("X-Reqid", Long.toHexString(System.nanoTime()));
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }
}
