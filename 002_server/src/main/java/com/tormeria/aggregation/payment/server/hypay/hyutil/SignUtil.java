/*
 * Provides the MD5 hashing used to sign the channel's requests.
 */
package com.tormeria.aggregation.payment.server.hypay.hyutil;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 汇元签名工具
 */
public class SignUtil {

    /**
     * MD5 摘要（UTF-8），小写十六进制
     */
    public static String MD5en(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Each byte is masked to 0-255 and printed as two hex digits, so 16 bytes give 32
                // characters; for example, byte -1 becomes ff.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must supply MD5, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
    }
}
