/*
 * Computes MD5 digests of byte arrays or whole streams and renders them as lower-case hex; the
 * stream variant first reads everything into memory through FileUtils.
 */
package com.dratetia.support.common.util;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Message digests as lower-case hex strings.
 */
public class Digests {

    public static class Md5 {

        public static String hex(byte[] data) {
            return toHex(digest(data));
        }

        /**
         * Reads the stream to its end and closes it.
         */
        public static String hex(InputStream in) throws IOException {
            // The finally closes the stream even when reading fails, so a caller cannot use the
            // stream afterwards.
            try {
                return hex(FileUtils.readBytes(in));
            } finally {
                FileUtils.closeQuietly(in);
            }
        }

        private static byte[] digest(byte[] data) {
            try {
                return MessageDigest.getInstance("MD5").digest(data);
            } catch (NoSuchAlgorithmException e) {
                // every Java platform must provide MD5
                throw new IllegalStateException(e);
            }
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Two hex digits per byte, high nibble first; masking with 0xf removes the sign
            // extension, so byte -1 gives "ff" and byte 10 gives "0a".
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }
}
