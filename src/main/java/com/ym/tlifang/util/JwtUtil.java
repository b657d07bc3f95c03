package com.ym.tlifang.util;

import com.auth0.jwt.JWT;
import com.auth0.jwt.JWTCreator;
import com.auth0.jwt.algorithms.Algorithm;

import java.util.Date;
import java.util.Map;

/**
 * Issues the HS256-signed JWTs of a log-in: the given claims, the subject, and an expiry ttl milliseconds ahead.
 */
public class JwtUtil {

    /** The HMAC key the tokens are signed with. */
    public static final String SECRET = "tlifang-jwt-secret";

    public static String getToken(Map claims, long ttl, String subject) {
        long now = System.currentTimeMillis();
        JWTCreator.Builder builder = JWT.create()
                .withSubject(subject)
                .withIssuedAt(new Date(now))
                .withExpiresAt(new Date(now + ttl));
        for (Object o : claims.entrySet()) {
            Map.Entry e = (Map.Entry) o;
            String name = String.valueOf(e.getKey());
            Object value = e.getValue();
            if (value instanceof Long) {
                builder.withClaim(name, (Long) value);
            } else if (value instanceof Integer) {
                builder.withClaim(name, (Integer) value);
            } else if (value instanceof Boolean) {
                builder.withClaim(name, (Boolean) value);
            } else if (value != null) {
                builder.withClaim(name, value.toString());
            }
        }
        return builder.sign(Algorithm.HMAC256(SECRET));
    }
}
