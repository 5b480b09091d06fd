/*
 * Copies the bundled emoji.zip asset into an app-private emoji directory on a background thread
 * and extracts each entry as a file without its extension. An MD5 of the asset is kept in a text
 * file, so a later run whose asset hash matches only registers the files already on disk. The
 * static loaded flag and EmojiLoadRegistry.loadedEmojis are shared state written from that thread.
 * The checksum is stored only after the copy and extraction succeed, so a run that fails part-way
 * is redone in full next time.
 */
package com.dratetia.libraries.clui.text.emoji;

import android.content.Context;
import android.text.TextUtils;

import com.dratetia.support.common.util.Digests;
import com.dratetia.support.common.util.FileUtils;
import com.dratetia.support.common.util.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class EmojiLoader {

    /**
     * Written only from the loader thread: true after a checksum match or a full extraction, false
     * after any failure.
     */
    public static boolean loaded = false;

    /**
     * Returns at once, because the work runs on a new thread, so loaded and the registry may still
     * be unfilled when this call returns.
     */
    public static void loadEmojiAssets(final Context context) {
        new Thread() {
            @Override
            public void run() {
                File outputDir = new File(getEmojiDir(context));
                File outputZip = new File(getEmojiDir(context), "emoji.zip");
                File md5File = new File(getEmojiDir(context), "emojimd5.txt");
                InputStream is = null;
                FileOutputStream fos = null;
                try {
                    is = context.getAssets().open("emoji.zip");
                    // Marks the start so the stream can be rewound after hashing reads it to the
                    // end; the read limit is the byte count available when the asset is opened.
                    is.mark(is.available());
                    String md5 = computeMd5(is);
                    if (md5File.exists()) {
                        String preFileMd5 = "";
                        try {
                            preFileMd5 = FileUtils.readText(md5File, "utf-8");
                        } catch (Throwable e) {
                            // an unreadable checksum file means the emojis are extracted again
                        }
                        // A matching hash means the directory already holds this exact asset's
                        // extraction, so copying and unzipping are skipped.
                        if (TextUtils.equals(md5, preFileMd5)) {
                            loaded = true;
                            // The filter is used only for its side effect: it registers each name
                            // starting with "emoji_" and returns false, so nothing is collected.
                            outputDir.list(new FilenameFilter() {
                                @Override
                                public boolean accept(File dir, String filename) {
                                    if (filename.startsWith("emoji_")) {
                                        EmojiLoadRegistry.loadedEmojis.put(filename, true);
                                    }
                                    return false;
                                }
                            });
                            return;
                        }
                    }

                    // Rewinds to the mark so the copy below writes the whole zip, not the bytes
                    // left after hashing.
                    is.reset();
                    fos = new FileOutputStream(outputZip);
                    FileUtils.copy(is, fos);
                    unzipEmojis(outputZip, outputDir);
                    // Written last, so an exception in the copy or unzip leaves the old checksum
                    // (or none) and the next call extracts again.
                    FileUtils.writeText(md5File, md5);
                    loaded = true;
                } catch (Throwable e) {
                    LogUtils.logError(e);
                    loaded = false;
                } finally {
                    FileUtils.closeQuietly(is);
                    FileUtils.closeQuietly(fos);
                }
            }
        }.start();
    }

    /**
     * Reads the stream to its end and hashes all of it; any exception is logged and the empty
     * initial value is returned.
     */
    public static String computeMd5(InputStream inputStream) {
        String md5 = "";
        try {
            md5 = Digests.Md5.hex(FileUtils.readBytes(inputStream));
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return md5;
    }

    /**
     * Creates the directory on demand; the returned path ends in "/emoji/".
     */
    public static String getEmojiDir(Context context) {
        String cacheDir = context.getFilesDir().toString() + "/emoji/";
        File file = new File(cacheDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        return cacheDir;
    }

    private static void unzipEmojis(File sourceZipFile, File unzipDir) throws IOException {
        if (!unzipDir.exists() || !unzipDir.isDirectory()) {
            unzipDir.mkdirs();
        }
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(sourceZipFile);
            Enumeration<?> enumeration = zipFile.entries();
            while (enumeration.hasMoreElements()) {
                ZipEntry zipEntry = (ZipEntry) enumeration.nextElement();
                // Drops the extension, e.g. "emoji_1.png" becomes "emoji_1"; a name with no dot
                // makes substring throw, which is rethrown as IOException below.
                String emojiName = zipEntry.getName().substring(0, zipEntry.getName().lastIndexOf("."));
                File targetEmoji = new File(unzipDir, emojiName);
                InputStream entryStream = null;
                FileOutputStream fos = null;
                try {
                    // skip entries whose extracted file is already up to date
                    if (targetEmoji.exists()) {
                        // Compares the existing file's hash with the entry's hash so unchanged
                        // files are registered without being rewritten.
                        String preMd5 = Digests.Md5.hex(new FileInputStream(targetEmoji));
                        String md5 = Digests.Md5.hex(zipFile.getInputStream(zipEntry));
                        if (TextUtils.equals(preMd5, md5)) {
                            EmojiLoadRegistry.loadedEmojis.put(emojiName, true);
                            continue;
                        }
                    }
                    fos = new FileOutputStream(targetEmoji);
                    entryStream = zipFile.getInputStream(zipEntry);
                    FileUtils.copy(entryStream, fos);
                    EmojiLoadRegistry.loadedEmojis.put(emojiName, true);
                } catch (Throwable e) {
                    e.printStackTrace();
                    // Removes the partly written file so no truncated emoji is left; the failure
                    // then aborts the whole extraction.
                    targetEmoji.delete();
                    throw new IOException(e);
                } finally {
                    FileUtils.closeQuietly(entryStream);
                    FileUtils.closeQuietly(fos);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            // Every failure reaches the caller as IOException, where loadEmojiAssets logs it and
            // clears loaded.
            throw new IOException(e);
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
