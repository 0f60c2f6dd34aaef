/*
 * Static java.io helpers. The size and delete helpers walk the folder tree depth-first. upZipFile
 * copies each zip entry to disk after checking where its path resolves. The cache helpers work on
 * ISARConstants.APP_CACHE_DIRECTORY.
 */
package com.albeno.sdk.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * File helpers; the SDK cache is ISARConstants.APP_CACHE_DIRECTORY.
 */
public class ISARFilesUtil {

    public static void mkdirs(String path) {
        new File(path).mkdirs();
    }

    /** Size of the SDK cache in MB. */
    public static float getISARCacheSize() {
        // Divides bytes by 1,048,576: a cache of 3,145,728 bytes reports 3.0.
        return sizeOf(new File(ISARConstants.APP_CACHE_DIRECTORY)) / (1024f * 1024f);
    }

    /** Deletes everything in the SDK cache, keeping the folder. */
    public static void clearISARCache() {
        File[] files = new File(ISARConstants.APP_CACHE_DIRECTORY).listFiles();
        if (files != null) {
            for (File f : files) {
                delete(f);
            }
        }
    }

    /** Unpacks zipFile into folderPath; entries may not leave that folder. */
    public static void upZipFile(String zipFile, String folderPath) throws IOException {
        // Canonical paths resolve .. and symbolic links, so the prefix test below compares real
        // locations.
        File root = new File(folderPath).getCanonicalFile();
        try (ZipFile zip = new ZipFile(zipFile)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File out = new File(root, entry.getName()).getCanonicalFile();
                // The trailing separator stops a sibling such as /data/outX from passing for
                // /data/out. An entry that resolves to the folder itself also fails. Entries
                // unpacked before a bad one stay on disk.
                if (!out.getPath().startsWith(root.getPath() + File.separator)) {
                    throw new IOException("Bad zip entry " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // A zip file need not list parent folders as entries, so they are created here.
                out.getParentFile().mkdirs();
                try (InputStream in = zip.getInputStream(entry); OutputStream os = new FileOutputStream(out)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        os.write(buffer, 0, n);
                    }
                }
            }
        }
    }

    private static long sizeOf(File file) {
        File[] files = file.listFiles();
        // listFiles returns null for a plain file, so that is the base case and counts its length.
        // A missing path counts as 0.
        if (files == null) {
            return file.length();
        }
        long size = 0;
        for (File f : files) {
            size += sizeOf(f);
        }
        return size;
    }

    private static void delete(File file) {
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                delete(f);
            }
        }
        // Children are deleted first because File.delete fails on a folder that is not empty.
        // Failures are not reported.
        file.delete();
    }
}
