/*
 * Stream and file helpers built on one copy loop: readBytes copies into memory, readText and
 * writeText wrap file streams around it, delete recurses through directories, and close and
 * closeQuietly differ only in whether a close failure is logged. Methods that open a stream also
 * close it; methods handed a stream leave it open for the caller.
 */
package com.dratetia.support.common.util;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File and stream helpers.
 */
public class FileUtils {

    private static final int BUFFER_SIZE = 8192;

    /**
     * Copies everything left in the input to the output; neither stream is closed.
     */
    public static long copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        long total = 0;
        int read;
        // Loops until read returns -1, so on a blocking stream the caller waits until the other
        // end closes it.
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
            // A long total counts inputs larger than Integer.MAX_VALUE bytes without overflow.
            total += read;
        }
        out.flush();
        return total;
    }

    /**
     * Reads the input to its end; the stream is left open.
     */
    public static byte[] readBytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(in, out);
        return out.toByteArray();
    }

    public static String readText(File file, String charset) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            // An unknown charset name throws UnsupportedEncodingException, which is an
            // IOException, only after the whole file has been read.
            return new String(readBytes(in), charset);
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * Writes the text as UTF-8, replacing the file's content.
     */
    public static void writeText(File file, String text) throws IOException {
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(text.getBytes("utf-8"));
        } finally {
            // Uses close rather than closeQuietly, so a failure to close is logged but never
            // reaches the caller.
            close(out);
        }
    }

    /**
     * Deletes a file, or a directory with everything in it. Returns false when something was
     * left behind.
     */
    public static boolean delete(File file) {
        // A null or missing file counts as already deleted and gives true.
        if (file == null || !file.exists()) {
            return true;
        }
        if (file.isDirectory()) {
            // listFiles returns null on an I/O error or when the directory cannot be listed; the
            // directory's own delete then decides the result.
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    // The children's results are ignored; a child that remains makes the parent
                    // directory's delete fail, and that is how false reaches the caller.
                    delete(child);
                }
            }
        }
        return file.delete();
    }

    /**
     * Closes a possibly null resource; a failure to close is logged.
     */
    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                LogUtils.logException(e);
            }
        }
    }

    /**
     * Closes a possibly null resource and ignores any failure.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
                // nothing to do
            }
        }
    }
}
