/*
 * Checks a zip archive by streaming through its entries. It rejects the archive when any entry
 * name could point outside the extraction folder, or when the archive can't be read. Only entry
 * names are examined. The archive is opened afresh on each isZipSafe call, and its streams are
 * closed before returning.
 */
package com.baidu.alredor.common.util;

import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class ZipSafetyChecker {

    /**
     * Absolute path captured at construction; isZipSafe reopens the file from it.
     */
    private String zipPath = null;

    public ZipSafetyChecker(File file) {
        zipPath = file.getAbsolutePath();
    }

    /**
     * Returns false if the archive can't be read or has an entry whose name is absolute or contains a ".." segment.
     */
    final boolean isZipSafe() {
        if (TextUtils.isEmpty(zipPath)) {
            return false;
        }

        File zipFile = new File(zipPath);
        StringBuilder buf = new StringBuilder();
        ZipEntry entry;
        FileInputStream fileIn = null;
        ZipInputStream zipIn = null;
        try {
            fileIn = new FileInputStream(zipFile);
            zipIn = new ZipInputStream(new BufferedInputStream( fileIn));
            // Reads entry headers in order; an archive with no entries passes.
            while ((entry = zipIn.getNextEntry()) != null) {
                String name = entry.getName();
                if (!isEntryNameRelative(name)) {
                    // Returning here still runs the finally block, so the streams are closed on
                    // rejection too.
                    return false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (null != zipIn) {
                    zipIn.close();
                }
                if (null != fileIn) {
                    fileIn.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    private static boolean isEntryNameRelative(String name) {
        if (name == null) {
            return false;
        }
        // Backslashes become slashes so Windows-style names get the same checks; e.g. "..\a"
        // splits into "..".
        String normalized = name.replace('\\', '/');
        // Rejects a leading slash and a drive prefix such as "C:" in the second position.
        if (normalized.startsWith("/")
                || (normalized.length() > 1 && normalized.charAt(1) == ':')) {
            return false;
        }
        // Only a whole ".." segment is rejected: "a/../b" fails, while "..a/b" passes.
        for (String segment : normalized.split("/")) {
            if ("..".equals(segment)) {
                return false;
            }
        }
        return true;
    }
}
