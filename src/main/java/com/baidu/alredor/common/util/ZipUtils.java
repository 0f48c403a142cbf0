package com.baidu.alredor.common.util;

import android.support.annotation.WorkerThread;

import b.a.a.i.a_2$1;

import java.io.File;
import java.util.ArrayList;

public final class ZipUtils {
    /**
     * 压缩单个文件夹
     *
     * @param folderPath 文件路径（文件夹路径）
     * @throws b.a.a.c.a_2
     */
    @WorkerThread
    public static File zipFolder(final String folderPath) throws b.a.a.c.a_2 {
        // The archive name is the folder path plus ".zip", so "/data/logs" gives "/data/logs.zip".
        b.a.a.a.c_2 zipFile = new b.a.a.a.c_2(folderPath + ".zip");
        b.a.a.e.m parameters = new b.a.a.e.m();
        parameters.a = 8;
        parameters.b = 5;

        // Each failed check below throws with the message shown. The path is checked before the
        // folder is examined.
        if (!b.a.a.h.e.a(folderPath)) {
            throw new b.a.a.c.a_2("input path is null or empty, cannot add folder to zip file");
        }

        File folderToAdd = new File(folderPath);

        if (zipFile.b_4 == null) {
            if (b.a.a.h.e.d(zipFile.a)) {
                zipFile.a();
            } else {
                zipFile.b_4 = new b.a.a.e.l();
                zipFile.b_4.h = zipFile.a;
                zipFile.b_4.j = zipFile.e_3;
            }
        }

        if (zipFile.b_4 == null) {
            throw new b.a.a.c.a_2("internal error: zip model is null");
        }

        if (zipFile.b_4.f) {
            throw new b.a.a.c.a_2("This is a split archive. Zip file format does not allow updating split/spanned files");
        }

        b.a.a.i.a_2 engine = new b.a.a.i.a_2(zipFile.b_4);
        b.a.a.f.a_2 monitor = zipFile.c;
        boolean runInThread = zipFile.d;

        if (!b.a.a.h.e.d(folderToAdd.getAbsolutePath())) {
            throw new b.a.a.c.a_2("input folder does not exist");
        }

        if (!folderToAdd.isDirectory()) {
            throw new b.a.a.c.a_2("input file is not a folder, user addFileToZip method to add files");
        }

        if (!b.a.a.h.e.c(folderToAdd.getAbsolutePath())) {
            throw new b.a.a.c.a_2("cannot read folder: " + folderToAdd.getAbsolutePath());
        }

        if (parameters.h) {
            // When parameters.h is set, the value comes from the folder's parent and the folder
            // itself is appended to the list. Otherwise it is the folder's own absolute path.
            parameters.k = folderToAdd.getAbsolutePath() != null ? folderToAdd.getAbsoluteFile().getParentFile() != null ? folderToAdd.getAbsoluteFile().getParentFile().getAbsolutePath() : "" : folderToAdd.getParentFile() != null ? folderToAdd.getParentFile().getAbsolutePath() : "";
        } else {
            parameters.k = folderToAdd.getAbsolutePath();
        }

        ArrayList fileList = b.a.a.h.e.a(folderToAdd, parameters.e);
        if (parameters.h) {
            fileList.add(folderToAdd);
        }

        // An empty file list throws instead of writing an archive.
        if (fileList.size() <= 0) {
            throw new b.a.a.c.a_2("no files to add");
        }

        // Marks the shared state busy (a = 1). unzipFile refuses to start while it reads 1.
        monitor.c = 0;
        monitor.a = 1;
        monitor.e = 1;
        // On the threaded path the method returns once the thread starts, so the returned file may
        // not be complete yet.
        if (runInThread) {
            monitor.b = engine.a(fileList, parameters);
            monitor.d = ((File) fileList.get(0)).getAbsolutePath();
            new a_2$1(engine, "Zip4j", fileList, parameters, monitor).start();
        } else {
            engine.a(fileList, parameters, monitor);
        }

        return new File(zipFile.a);
    }

    @WorkerThread
    public static void unzipFile(final String zipPath, final String outputFolderPath) throws b.a.a.c.a_2 {
        b.a.a.a.c_2 zipFile = new b.a.a.a.c_2(zipPath);

        if (!b.a.a.h.e.a(outputFolderPath)) {
            throw new b.a.a.c.a_2("output path is null or invalid");
        }

        b.a.a.h.e.b(outputFolderPath);

        if (zipFile.b_4 == null) {
            zipFile.a();
        }

        if (zipFile.b_4 == null) {
            throw new b.a.a.c.a_2("Internal error occurred when extracting zip file");
        } else if (zipFile.c.a == 1) {
            throw new b.a.a.c.a_2("invalid operation - Zip4j is in busy state");
        }

        b.a.a.g.a_2 extractor = new b.a.a.g.a_2(zipFile.b_4);
        b.a.a.f.a_2 monitor = zipFile.c;
        boolean runInThread = zipFile.d;
        b.a.a.e.b_2 centralDirectory = extractor.a.b;
        if (centralDirectory == null || centralDirectory.a == null) {
            throw new b.a.a.c.a_2("invalid central directory in zipModel");
        }
        ArrayList elements = centralDirectory.a;
        monitor.c = 1;
        if (elements == null)
            throw new b.a.a.c.a_2("fileHeaders is null, cannot calculate total work");

        // Total work is the sum over all entries; an empty list gives 0.
        long totalZipWork = 0L;
        for (int i = 0; i < elements.size(); i++) {
            b.a.a.e.f localFileHeader = (b.a.a.e.f) elements.get(i);
            // prefer the size from the extended info when it is present
            if (localFileHeader.x != null && localFileHeader.x.b > 0L)
                totalZipWork += localFileHeader.x.a;
            else
                totalZipWork += localFileHeader.i;
        }
        monitor.b = totalZipWork;
        monitor.a = 1;

        // The threaded path returns at once, so extraction may still be running when the caller
        // continues.
        if (runInThread) {
            new b.a.a.g.a_2$1(extractor, "Zip4j", elements, monitor, outputFolderPath).start();
            return;
        }
        extractor.a(elements, null, monitor, outputFolderPath);
    }
}
