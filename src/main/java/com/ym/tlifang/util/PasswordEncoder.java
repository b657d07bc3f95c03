/*
 * Turns a password and a salt into one 64-digit lowercase hex digest.
 */
package com.ym.tlifang.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hashes a password with a salt: the hex SHA-256 of password{salt}.
 */
public class PasswordEncoder {

    public static String encrypt(String password, String salt) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            // For example, password "pw" with salt "ab" hashes the UTF-8 bytes of "pw{ab}", and a
            // null salt is hashed as "{null}".
            byte[] hash = digest.digest((password + "{" + salt + "}").getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
                // %02x keeps leading zeros, so each of the 32 bytes adds exactly two digits.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
