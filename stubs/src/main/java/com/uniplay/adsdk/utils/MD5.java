/*
 * Small working replacement for the outside ad SDK's MD5 helper: lower-case hex digests.
 */
package com.uniplay.adsdk.utils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;

public class MD5 {

    public static String getMD5(String text) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String getFileMD5(File file) throws Exception {
        return hex(MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath())));
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
