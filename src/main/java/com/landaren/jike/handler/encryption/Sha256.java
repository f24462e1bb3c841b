/*
 * Turns a password and salt into a hex SHA-256 digest, and offers a separate Base64 encoder for
 * raw bytes.
 */
package com.landaren.jike.handler.encryption;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Password hashing for the pay password: SHA-256 (lower-case hex) of text + salt, then Base64.
 */
public class Sha256 {

    public static String encrypt(String text, String salt) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest((text + salt).getBytes(Charset.forName("UTF-8")));
            // SHA-256 yields 32 bytes, so the result is always 64 hex characters.
            StringBuilder hex = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                // Masking stops sign extension, so a byte of -1 becomes 255 and prints as "ff".
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // The Java platform must provide SHA-256, so this is turned into an unchecked
            // exception.
            throw new IllegalStateException(e);
        }
    }

    public static String turnBase64(byte[] bytes) {
        // NO_WRAP keeps the output on one line.
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }
}
