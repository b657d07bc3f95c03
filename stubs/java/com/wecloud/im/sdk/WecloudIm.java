/*
 * Stand-in for the client of the Wecloud IM server (com.wecloud.im.sdk), which no package registry
 * serves and which cannot be reached here. It does the server's work locally: it keeps the
 * registered IM users (id, name, avatar) of this app in memory and issues their IM tokens, signed
 * with the app secret: base64url(appKey:uid:platform:issuedMillis) + "." + base64url(HMAC-SHA256).
 * Only the members the program calls: registerUser, modifyUser, getToken.
 */
package com.wecloud.im.sdk;

import com.wecloud.im.sdk.model.Token;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class WecloudIm {

    private final String endpoint;
    private final String appKey;
    private final String appSecret;
    /** uid -> {name, avatar} */
    private final Map<String, String[]> users = new ConcurrentHashMap<>();

    WecloudIm(String endpoint, String appKey, String appSecret) {
        this.endpoint = endpoint;
        this.appKey = appKey;
        this.appSecret = appSecret;
    }

    /** Registers an IM user with its avatar and nickname. */
    public void registerUser(String uid, String avatar, String name) {
        users.put(uid, new String[]{name, avatar});
    }

    /** Changes the nickname and avatar of an IM user. */
    public void modifyUser(String uid, String name, String avatar) {
        users.put(uid, new String[]{name, avatar});
    }

    /** Registers or updates the user, then issues its token for the platform. */
    public Token getToken(String uid, String name, String avatar, int platform) {
        users.put(uid, new String[]{name, avatar});
        long now = System.currentTimeMillis();
        String payload = appKey + ":" + uid + ":" + platform + ":" + now;
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        String token = b64.encodeToString(payload.getBytes(StandardCharsets.UTF_8)) + "."
                + b64.encodeToString(sign(payload));
        return new Token(token);
    }

    private byte[] sign(String payload) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(appSecret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return mac.doFinal(payload.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException("cannot sign the IM token for " + endpoint, e);
        }
    }
}
