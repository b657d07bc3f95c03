/*
 * Sends an AndroidNotification to the Umeng send endpoint over HttpURLConnection. send stamps the
 * body with the current unix time in seconds, signs that exact body with md5Hex, and posts it as
 * UTF-8 JSON. It then reads the reply from the input or error stream and reports whether the
 * status was 200.
 */
package com.ym.tlifang.service.push.umeng;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sends an Umeng push: posts the request's JSON to the send API, signed with
 * md5("POST" + url + body + app master secret).
 */
public class PushClient {

    private static final Logger logger = LoggerFactory.getLogger(PushClient.class);

    private static final String SEND_URL = "https://msgapi.umeng.com/api/send";

    /**
     * True when Umeng answers 200. A failure to connect is thrown to the caller.
     */
    public boolean send(AndroidNotification msg) throws Exception {
        // Converts milliseconds to seconds: for example, 12345678 ms becomes 12345.
        String timestamp = Long.toString(System.currentTimeMillis() / 1000);
        // getPostBody writes the timestamp into the notification's shared root object, so the
        // signature below is computed over exactly this string. Any change to the body after
        // signing would break the sign check.
        String postBody = msg.getPostBody(timestamp);
        String sign = md5Hex("POST" + SEND_URL + postBody + msg.getAppMasterSecret());
        // The sign travels in the query string, while the URL inside the signed text omits it.
        HttpURLConnection conn = (HttpURLConnection) new URL(SEND_URL + "?sign=" + sign).openConnection();
        // Both timeouts are 10 seconds, so a stalled connect or read throws to the caller instead
        // of blocking.
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
        // The body must be fully written and the stream closed before getResponseCode, which
        // completes the request.
        try (OutputStream out = conn.getOutputStream()) {
            out.write(postBody.getBytes(StandardCharsets.UTF_8));
        }
        int status = conn.getResponseCode();
        // For status 400 or higher, getInputStream would throw, so the error stream is read
        // instead. It can be null when there is no body, hence the null check.
        InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
        String reply = "";
        if (in != null) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[1024];
            // read returns -1 at end of stream, which ends the loop.
            for (int n; (n = in.read(b)) > 0; ) {
                buf.write(b, 0, n);
            }
            in.close();
            reply = new String(buf.toByteArray(), StandardCharsets.UTF_8);
        }
        conn.disconnect();
        // Only 200 counts as success; any other code, including other 2xx, is logged as a failure.
        if (status == 200) {
            logger.debug("umeng push sent: {}", reply);
            return true;
        }
        logger.error("umeng push failed, status {}: {}", status, reply);
        return false;
    }

    /**
     * Produces 32 lowercase hex characters: each of the 16 digest bytes becomes two through %02x,
     * which formats a negative byte as unsigned, so -1 gives ff.
     */
    private static String md5Hex(String s) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        for (byte x : d) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }
}
