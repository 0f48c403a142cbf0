package com.baidu.alredor.common.util;

import android.support.annotation.WorkerThread;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.ZipParameters;

import java.io.File;

public final class ZipUtils {
    /**
     * 压缩单个文件夹
     *
     * @param folderPath 文件路径（文件夹路径）
     * @throws ZipException
     */
    @WorkerThread
    public static File zipFolder(final String folderPath) throws ZipException {
        // The archive name is the folder path plus ".zip", so "/data/logs" gives "/data/logs.zip".
        ZipFile zipFile = new ZipFile(folderPath + ".zip");
        ZipParameters parameters = new ZipParameters();
        parameters.setCompressionMethod(8);
        parameters.setCompressionLevel(5);

        // Each failed check inside addFolder throws with its own message: an empty path, a missing
        // or unreadable folder, a split archive or no files to add. On the threaded path the
        // method returns once the thread starts, so the returned file may not be complete yet.
        zipFile.addFolder(folderPath, parameters);

        return zipFile.getFile();
    }

    @WorkerThread
    public static void unzipFile(final String zipPath, final String outputFolderPath) throws ZipException {
        ZipFile zipFile = new ZipFile(zipPath);
        if (!new ZipSafetyChecker(new File(zipPath)).isZipSafe()) {
            throw new ZipException("unsafe zip: " + zipPath);
        }

        // The output path is checked and created first; extraction refuses to start while a zip
        // is in progress (busy state). The threaded path returns at once, so extraction may still
        // be running when the caller continues.
        zipFile.extractAll(outputFolderPath);
    }
}
