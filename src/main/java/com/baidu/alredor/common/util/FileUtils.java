/*
 * Static helpers for the app's file and asset work: reading and writing text, appending to single
 * or rolling files, copying from assets, zip entries and other files, recursive size, count and
 * delete, unzipping, and formatting sizes. Many writers first call ensureFileExist, which creates
 * missing parent folders through ensurePathExist and tries to turn the path into an empty regular
 * file, so the stream opened next has a file to write. The copy loops share selectBufferSize,
 * which picks an 8 KB or 16 KB buffer from the stream's available() estimate. Most methods catch
 * IOException, print it and report failure as false or null. The unzip methods, deleteContents,
 * readFully and ensureFileExist let it reach the caller instead.
 */
package com.baidu.alredor.common.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Build;
import android.os.StatFs;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.baidu.alredor.AppConfig;
import com.baidu.alredor.util.DebugLog;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class FileUtils {
    public static final long B = 1L;
    /**
     * Buffer sizes returned by selectBufferSize; 0x4000 is 16384 bytes, twice the 8 KB size.
     */
    public static final int BUFFER_SIZE_16KB = 0x4000;
    public static final int BUFFER_SIZE_8KB = 8 * 1024;
    /**
     * Byte units as powers of 1024, so MB is KB * KB and GB is KB * MB.
     */
    public static final long GB = 1073741824L;
    public static final long KB = 1024L;
    public static final long MB = 1048576L;
    public static final String TAG = "FileUtils";
    /**
     * Charset lookups run once, when the class is loaded.
     */
    public static final Charset US_ASCII = Charset.forName("US-ASCII");
    public static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * Value that encryptInfo XORs into every header and footer byte.
     */
    private static final byte XOR_CONST = 9;

    /**
     * Overwrites any earlier content, since the FileWriter is opened without append, using the
     * platform default charset. Returns false for an empty path or a failed write.
     */
    public static boolean saveTextToStorage(String file_path, String content) throws IOException {
        if (TextUtils.isEmpty(file_path)) return false;
        FileWriter fw = null;
        // This call sits outside the try, so an IOException from it reaches the caller instead of
        // becoming a false result.
        File f = ensureFileExist(file_path);
        try {
            fw = new FileWriter(f);
            fw.write(content);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeStream(fw);
        }
        return false;

    }

    /**
     * Joins the reader's lines with "\n" placed only between lines, so line endings are normalized
     * and a final newline is dropped. For example, "a\r\nb\n" comes back as "a\nb". Empty input
     * gives "" and a read error gives null. Closing the BufferedReader in finally also closes the
     * given reader.
     */
    public static String readFileContent(Reader reader) {
        BufferedReader bReader = null;
        if (reader == null) return null;
        try {
            bReader = new BufferedReader(reader);
            String content;
            StringBuilder stringBuilder = new StringBuilder();
            while ((content = bReader.readLine()) != null) {
                if (stringBuilder.length() > 0) {
                    stringBuilder.append("\n");
                }
                stringBuilder.append(content);
            }
            return stringBuilder.toString();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bReader != null) {
                try {
                    bReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Resolves filename under parentPath and reads it only when it is an existing regular file; an
     * empty argument or any other kind of entry gives null.
     */
    public static String readFileContent(String parentPath, String filename) {
        if (!TextUtils.isEmpty(parentPath) && !TextUtils.isEmpty(filename)) {
            File file = new File(parentPath, filename);
            return file.exists() && file.isFile() ? readFileContent(file.getAbsolutePath()) : null;
        } else {
            return null;
        }
    }

    /**
     * Rejects missing paths and directories before opening, then reads with a FileReader in the
     * platform default charset and hands it to the Reader overload, which does the line joining.
     */
    public static String readFileContent(String filepath) {
        if (TextUtils.isEmpty(filepath)) return null;
        File file = new File(filepath);
        if (!file.exists() || !file.isFile()) {
            return null;
        }
        FileReader reader = null;
        try {
            reader = new FileReader(file);
            return readFileContent(reader);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Appends text plus a newline to the first file named prefix + index + postfix, counting index
     * up from 0, whose length is below maxLengthOfFile. For example, with prefix "log", postfix
     * ".txt" and a limit of 1000: if log0.txt holds 1200 bytes and log1.txt does not exist,
     * log1.txt is created with length 0 and receives the text. The folder at path is created first
     * if it is missing.
     */
    public static void appendTextToFile(String path, String text, String prefix, String postfix,
            int maxLengthOfFile) {
        if (TextUtils.isEmpty(path)) {
            return;
        }

        File folder = new File(path);
        if (!folder.isDirectory()) {
            folder.mkdirs();
        }

        int index = 0;
        boolean appended = false;
        while (!appended) {
            File file = new File(path, prefix + index + postfix);
            // Creating a missing file gives it length 0, so the size check below chooses it.
            if (!file.isFile()) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // The size is checked before writing, so the chosen file can end up past the limit by
            // the length of this one entry.
            if (file.length() < maxLengthOfFile) {
                FileWriter output = null;
                try {
                    output = new FileWriter(file, true);
                    output.write(text);
                    output.write("\n");
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (output != null) {
                        try {
                            output.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Set even when the write failed, so each call makes at most one write attempt and
                // then leaves the loop.
                appended = true;
            }

            index++;
        }
    }

    /**
     * Appends the raw bytes to the end of targetPath. When writeLinefeed is set, "\n" goes before
     * the data, not after it, to separate it from what the file already holds. If the file cannot
     * be prepared, the method returns without writing.
     */
    public static void appendTextToFile(String targetPath, byte[] data, boolean writeLinefeed) {
        File dest = null;
        try {
            dest = ensureFileExist(targetPath);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        if (dest != null) {
            // ensureFileExist has already tried to create the file, so this step runs only if the
            // path still isn't a regular file.
            if (!dest.isFile()) {
                try {
                    dest.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        FileOutputStream output = null;

        try {
            output = new FileOutputStream(targetPath, true);
            if (writeLinefeed) {
                // getBytes() encodes the newline in the platform default charset.
                output.write("\n".getBytes());
            }
            output.write(data);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Text counterpart of the byte appender: writes data and then a newline at the end of the
     * file. Any Exception is printed and swallowed, so a caller never learns whether the line was
     * stored.
     */
    public static void appendActionStatisticToFile(String filename, String data) {
        File dest = null;
        try {
            dest = ensureFileExist(filename);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        if (dest != null) {
            if (!dest.isFile()) {
                try {
                    dest.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        FileWriter output = null;

        try {
            output = new FileWriter(filename, true);
            output.write(data);
            output.write("\n");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * copy a file from assets to data dir
     *
     * @param context                      app context
     * @param assetPath                   assetFilename
     * @param dstPath       it must include the extension name
     * @return true, if the files either exists , or copy successfully
     * false, if the name is invalid, or copy failed
     */
    public static boolean copyAssetFileToDataDirIfNecessary(Context context, String assetPath,String expectedMd5,String dstPath) {
        // Skips the copy when the destination's MD5 already matches expectedMd5. Otherwise it
        // removes the old file, copies the asset and checks the copy's MD5 again. A copy that
        // fails or doesn't match is deleted, so the next call starts clean and does not keep a
        // wrong file.
        if (TextUtils.isEmpty(expectedMd5) || TextUtils.isEmpty(dstPath) || TextUtils.isEmpty(assetPath) || context == null) {
            return false;
        }
        File file = new File(dstPath);
        if (expectedMd5.equals(FileDigest.getFileMd5(file))) {
            return true;//exist already
        }
        if (file.exists()) {
            file.delete();
        }
        boolean result = copyAssetFileToDataDir(context, assetPath, dstPath);
        // A copy that succeeded still counts as failed unless its digest matches.
        result = result && expectedMd5.equals(FileDigest.getFileMd5(file));
        if (!result && file.exists()) {
            file.delete();
        }
        return result;
    }

    /**
     * copy a file from assets to data dir
     *
     * @param context                      app context
     * @param assetPath                   assetFilename
     * @param dstPath       it must include the extension name
     * @return true, if copy successfully
     * false, if the name is invalid, or copy failed
     */
    public static boolean copyAssetFileToDataDir(Context context, String assetPath, String dstPath) {
        // Streams one asset into dstPath and overwrites whatever was there. Any IOException,
        // including a missing asset, is logged through DebugLog and gives false.
        if (TextUtils.isEmpty(assetPath) || TextUtils.isEmpty(dstPath)) return false;
        AssetManager assetManager = context.getAssets();
        InputStream is = null;
        FileOutputStream fos = null;

        try {
            is = assetManager.open(assetPath);
            File dstFile = new File(dstPath);

            // Creates the parent folders and an empty file; the FileOutputStream below then
            // truncates the file and writes from the start.
            ensureFileExist(dstFile.getAbsolutePath());
            fos = new FileOutputStream(dstFile);

            // available() is only an estimate and serves to pick the buffer size; the loop keeps
            // reading until read returns -1, so the whole asset is copied either way.
            byte[] bytes = new byte[selectBufferSize(is.available())];
            int readSize;
            while ((readSize = is.read(bytes)) != -1) {
                fos.write(bytes, 0, readSize);
            }
            return true;
        } catch (IOException e) {
            DebugLog.e(TAG, e.toString());
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;

    }

    /**
     * Extracts the single entry named exactly srcName into dstPath and creates the parent folders
     * as needed. Returns false for an empty name, an entry that isn't in the archive, or an I/O
     * failure. The caller still owns the ZipFile and must close it.
     */
    public static boolean copyZipFileToDataDir(ZipFile zipFile, String srcName, String dstPath) {

        if (TextUtils.isEmpty(srcName)) return false;

        ZipEntry entry = zipFile.getEntry(srcName);
        if (entry == null) return false;
        FileOutputStream fos = null;
        InputStream zipFileInputStream = null;

        try {
            zipFileInputStream = zipFile.getInputStream(entry);
            File dstFile = new File(dstPath);
            ensureFileExist(dstFile.getAbsolutePath());
            fos = new FileOutputStream(dstFile);

            byte[] bytes = new byte[selectBufferSize(zipFileInputStream.available())];
            int readSize;
            while ((readSize = zipFileInputStream.read(bytes)) != -1) {
                fos.write(bytes, 0, readSize);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (zipFileInputStream != null) {
                try {
                    zipFileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (zipFileInputStream != null) {
                try {
                    zipFileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }


    /**
     * An empty path gives 0 without touching the file system.
     */
    public static long getFileSize(String path) {
        if (TextUtils.isEmpty(path))
            return 0;
        File file = new File(path);
        return getFileSize(file);
    }

    /**
     * Adds up the lengths of all regular files under file, recursing into subfolders; folders add
     * nothing of their own. For example, a folder holding a.txt (100 bytes) and sub/b.txt (50
     * bytes) gives 150. A missing path, or a folder that cannot be listed or is empty, gives 0.
     */
    public static long getFileSize(File file) {
        long size = 0L;

        if (file == null || !file.exists()) {
            return size;
        }

        if (file.isDirectory()) {
            File[] childs = file.listFiles();

            if (null == childs || 0 >= childs.length) {
                return size;
            }

            for (int i = 0; i < childs.length; ++i) {
                if (childs[i].isDirectory()) {
                    size += getFileSize(childs[i]);
                } else {
                    size += childs[i].length();
                }
            }
        } else if (file.isFile()) {
            size = file.length();
        }

        return size;
    }

    /**
     * Counts files in all nested subfolders as well.
     */
    public static int getFileCount(File file) {
        return getFileCount(file, true);
    }

    /**
     * Counts a folder's direct children. When containsSubFolderFile is true, each subfolder is
     * replaced by the count of its own contents, and the folder itself is not counted. When it is
     * false, each subfolder counts as one entry. For example, two files plus a subfolder holding
     * three files give 5 with true and 3 with false. A regular file or a missing path gives 0.
     */
    public static int getFileCount(File file, boolean containsSubFolderFile) {
        int count = 0;

        if (file == null || !file.exists()) {
            return count;
        }

        if (file.isDirectory()) {
            File[] childs = file.listFiles();

            if (null == childs || 0 >= childs.length) {
                return count;
            }

            for (int i = 0; i < childs.length; ++i) {
                if (childs[i].isDirectory() && containsSubFolderFile) {
                    count += getFileCount(childs[i], containsSubFolderFile);
                } else {
                    count++;
                }
            }
        } else if (file.isFile()) {
            // nothing
        }

        return count;
    }

    public static boolean isAssetExits(Context context, String filename) {
        // Delegates the lookup to AssetHelper.existsAsset.
        return AssetHelper.existsAsset(context, filename);
    }

    /**
     * @param context  app context
     * @param filename filename, in assets
     * @return null, if the filename is invalid, or none of the three files exist
     * filename-name, if filename-name exist
     * filename plus .xml, if filename and filename-name do not exist, but filename-name.xml exist
     * filename plus .9, if only filename-name.9 exists
     */
    public static String checkAssetExist(Context context, String filename) {
        // Probes the asset name as given, then with ".xml", then with ".9", and returns the first
        // that exists. The returned name has no folder part. For example, "img/logo" with only
        // img/logo.xml in assets returns "logo.xml".
        if (TextUtils.isEmpty(filename)) return null;
        File file = new File(filename);
        String dirPath = file.getParent();
        String fileName = file.getName();
        // A bare name has no parent, so the prefix is empty and the name is looked up at the root
        // of assets.
        String assetPrefix = dirPath == null ? "" : dirPath + File.separator;

        /*
        if asset/filename exists, return filename
         */
        if (isAssetExits(context, assetPrefix + fileName)) {
            return fileName;
        }

        /*
        if asset/filename.xml exists, return filename.xml
         */
        if (isAssetExits(context, assetPrefix + fileName + ".xml")) {
            return fileName + ".xml";
        }

        /*
        check the .9 file.
         */
        if (isAssetExits(context, assetPrefix + fileName + ".9")) {
            return fileName + ".9";
        }
        return null;

    }

    /**
     * Returns a File for filePath after trying to make it an existing regular file: missing parent
     * folders are created, and a path that isn't a regular file is deleted and recreated empty. An
     * existing regular file keeps its content. An empty path gives null, and an IOException from
     * createNewFile reaches the caller.
     */
    public static File ensureFileExist(String filePath) throws IOException {
        if (TextUtils.isEmpty(filePath)) return null;
        File file = new File(filePath);
        if (!file.exists()) {
            // getParent is null for a bare name; ensurePathExist then returns null without
            // creating anything.
            String parentPath = file.getParent();
            ensurePathExist(parentPath);
        }

        if (!file.isFile()) {
            file.delete();
            file.createNewFile();
        }
        return file;
    }

    /**
     * Makes dstPath a folder, creating missing levels. A regular file at that path is first
     * removed with the recursive delete. Returns the File whether or not mkdirs succeeded, and
     * null for an empty path.
     */
    public static File ensurePathExist(String dstPath) {
        if (TextUtils.isEmpty(dstPath))
            return null;
        File dstFile = new File(dstPath);
        if (!dstFile.exists()) {
            dstFile.mkdirs();
        } else if (!dstFile.isDirectory()) {
            delete(dstFile);
            dstFile.mkdirs();
        }
        return dstFile;
    }

    /**
     * True only when the path exists and is a directory.
     */
    public static boolean checkPathExist(String parh) {
        if (TextUtils.isEmpty(parh)) {
            return false;
        }
        File path = new File(parh);
        return path.exists() && path.isDirectory();
    }

    /**
     * True only when the path exists and is a regular file, not a folder.
     */
    public static boolean checkFileExist(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        File file = new File(filePath);
        return file.exists() && file.isFile();
    }

    /**
     * True only when the path is an existing regular file that this process may write.
     */
    public static  boolean checkFileCanWrite(String filePath){
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        File file = new File(filePath);
        return file.exists() && file.isFile() && file.canWrite();
    }

    /**
     * File overload of the regular-file check; null gives false.
     */
    public static boolean checkFileExist(File file){
        return file != null && file.exists() && file.isFile();
    }

    /**
     * check if the file, or one of its drawable variants, exists.
     */
    @Nullable
    public static String checkDrawableExist(String filepath_name) {
        // Probes filepath_name and then the suffixes ".png", ".xml", ".9", ".9.png" and ".jpg" in
        // that order. It returns the name without folders of the first one found, or null. For
        // example, "/res/icon" with only icon.9.png present returns "icon.9.png" after four
        // misses. Every probe goes through FileExistsCache.checkFileExists instead of the File
        // directly.
        if (DebugLog.DEBUG) {
            DebugLog.d(TAG, "checkDrawableExist");
        }
        if (TextUtils.isEmpty(filepath_name)) return null;
        File file = new File(filepath_name);
        if (FileExistsCache.checkFileExists(file)) {
            return file.getName();
        }

        file = new File(filepath_name + ".png");
        if (FileExistsCache.checkFileExists(file)) {
            return file.getName();
        }

        file = new File(filepath_name + ".xml");
        if (FileExistsCache.checkFileExists(file)) {
            return file.getName();
        }
        file = new File(filepath_name + ".9");
        if (FileExistsCache.checkFileExists(file)) {
            return file.getName();
        }
        file = new File(filepath_name + ".9.png");
        if (FileExistsCache.checkFileExists(file)) {
            return file.getName();
        }
        file = new File(filepath_name + ".jpg");
        if (FileExistsCache.checkFileExists(file)) {
            return file.getName();
        }
        return null;

    }


    /**
     * An empty path gives false; any other path goes to the recursive delete.
     */
    public static boolean delete(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }

        File file = new File(path);

        return delete(file);
    }

    /**
     * Deletes a file or a whole tree and returns true when nothing existed. Children are deleted
     * first and their results are ignored. The entry itself is then renamed to its absolute path
     * followed by the current millisecond count, and that renamed file is deleted. The result
     * comes from deleting the renamed file, so it is false if the rename did not happen.
     */
    public static boolean delete(File file) {
        if (file == null || !file.exists()) {
            return true;
        }

        if (file.isDirectory()) {
            File[] childs = file.listFiles();

            if (null != childs && 0 < childs.length) {
                for (int i = 0; i < childs.length; ++i) {
                    delete(childs[i]);
                }
            }

            File tmp = new File(file.getAbsolutePath() + System.currentTimeMillis());
            file.renameTo(tmp);
            return tmp.delete();
        } else {
            File tmp = new File(file.getAbsolutePath() + System.currentTimeMillis());
            file.renameTo(tmp);
            return tmp.delete();
        }
    }

    /**
     * Extracts zipPath into targetPath after ZipSafetyChecker approves the archive; a rejected
     * archive makes it return without doing anything. Existing content at targetPath is removed
     * first. Whatever the outcome, the zip file is deleted at the end, and on failure the partly
     * filled target is deleted as well. IOExceptions, including entries that resolve outside the
     * target, are rethrown after this cleanup.
     */
    public static void unZip(String zipPath, String targetPath) throws IOException {
        if (TextUtils.isEmpty(zipPath) || TextUtils.isEmpty(targetPath)) {
            return;
        }
        File file = new File(zipPath);
        if(!new ZipSafetyChecker(file).isZipSafe()){
            return;
        }
        ZipFile zfile = null;
        boolean unzipFailed = false;
        OutputStream os = null;
        InputStream is = null;

        try {
            File targetDstFile = new File(targetPath);
            // Clears earlier content so the target holds only this archive's entries.
            if (targetDstFile.exists()) {
                delete(targetPath);
            }
            targetDstFile.mkdirs();
            zfile = new ZipFile(zipPath);
            Enumeration<?> zList = zfile.entries();
            ZipEntry ze = null;
            byte[] buf = null;
            int readLen = 0;

            targetPath = targetPath.replace('/', '/');
            if (targetPath.startsWith("//")) {
                targetPath = targetPath.replaceFirst("//", "//");
            }
            while (zList.hasMoreElements()) {
                ze = (ZipEntry) zList.nextElement();

                // Directory entries only create folders; their path is checked before mkdirs.
                if (ze.isDirectory()) {
                    File f = new File(targetPath + "/" + ze.getName());
                    ensureInsideDir(targetDstFile, f);
                    if (!f.exists()) {
                        f.mkdirs();
                    }
                    continue;
                }
                String name = ze.getName().replace('/', '/');
                if (name.startsWith("//")) {
                    name = name.replaceFirst("//", "//");
                }

                // Creates the folders before the last '/' of the entry name, so a file entry can
                // be written even when the archive has no directory entry for its folder.
                int index = name.lastIndexOf('/');
                if (index != -1) {
                    index++;
                    String rootParent = name.substring(0, index);
                    File f = new File(targetPath + "/" + rootParent);
                    ensureInsideDir(targetDstFile, f);
                    if (!f.exists()) {
                        f.mkdirs();
                    }
                }
                try {
                    File ff = new File(ze.getName());
                    File targetFile = new File(targetPath + "/" + ff.getPath());
                    // Throws IOException when the resolved path leaves targetDstFile; the catch
                    // below marks the unzip as failed and rethrows it.
                    ensureInsideDir(targetDstFile, targetFile);
                    if (targetFile.exists()) {
                        targetFile.delete();
                    }
                    targetFile.createNewFile();

                    os = new FileOutputStream(targetFile);
                    os = new DataOutputStream(os);
                    is = zfile.getInputStream(ze);
                    // Sizes the buffer from the entry stream's available() estimate; the loop
                    // reads to -1 either way.
                    buf = new byte[selectBufferSize(is.available())];
                    while ((readLen = is.read(buf)) != -1) {
                        os.write(buf, 0, readLen);
                    }

                } catch (IOException e) {
                    unzipFailed = true;
                    throw e;
                } finally {
                    IoUtils.closeStream(os);
                    IoUtils.closeStream(is);
                }
            }
            // Cleared after the loop, once every entry's streams have been closed in the inner
            // finally.
            os = null;
            is = null;
        } catch (ArrayIndexOutOfBoundsException e) {
            unzipFailed = true;
        } catch (IOException e) {
            unzipFailed = true;
            throw e;
        } finally {
            if (zfile != null) {
                zfile.close();
            }
            IoUtils.closeStream(os);
            IoUtils.closeStream(is);
            // The archive is removed after both success and failure.
            delete(zipPath);
            if (unzipFailed) {
                delete(targetPath);
                delete(zipPath);
            }
        }
    }
    /**
     * Streams the archive with ZipInputStream after ZipSafetyChecker approves it. Unlike unZip, it
     * keeps existing target content, does not delete the zip and has no cleanup on failure.
     * createNewFile needs the entry's folder to exist already, which here comes only from a
     * directory entry that appeared earlier in the archive. Each path is checked with
     * ensureInsideDir, which throws IOException for an entry outside the target.
     */
    public static void newUnZip(String zipPath, String targetPath) throws IOException {
        if (TextUtils.isEmpty(zipPath) || TextUtils.isEmpty(targetPath)) {
            return;
        }
        File zipFile = new File(zipPath);
        if(!new ZipSafetyChecker(zipFile).isZipSafe()){
            return;
        }
        ZipInputStream inZip = new ZipInputStream(new FileInputStream(zipPath));
        ZipEntry zipEntry;
        String szName = "";

        File targetDir = new File(targetPath);
        targetDir.mkdirs();
        while ((zipEntry = inZip.getNextEntry()) != null) {
            szName = zipEntry.getName();
            if (zipEntry.isDirectory()) {
                //get the folder name
                szName = szName.substring(0, szName.length() - 1);
                File folder = new File(targetPath + File.separator + szName);
                ensureInsideDir(targetDir, folder);
                folder.mkdirs();
            } else {
                File file = new File(targetPath + File.separator + szName);
                ensureInsideDir(targetDir, file);
                file.createNewFile();
                // get the output stream of the file
                FileOutputStream out = new FileOutputStream(file);
                // ZipInputStream.available() returns 1 until the entry ends, so this picks the 8
                // KB buffer.
                byte[] buffer = new byte[selectBufferSize(inZip.available())];
                int len;
                // read (len) bytes into buffer
                while ((len = inZip.read(buffer)) != -1) {
                    // write (len) byte from buffer at the position 0
                    out.write(buffer, 0, len);
                    out.flush();
                }
                out.close();
            }
        }
        inZip.close();
    }

    /**
     * Throws IOException unless file resolves to dir or to a path beneath it. Canonical paths
     * resolve ".." and symbolic links. For example, with dir /data/out, an entry "../x" resolves
     * to /data/x and is rejected. The added separator keeps /data/outside from passing as a child
     * of /data/out.
     */
    private static void ensureInsideDir(File dir, File file) throws IOException {
        String dirPath = dir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        String prefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
        if (!filePath.equals(dirPath) && !filePath.startsWith(prefix)) {
            throw new IOException("zip entry outside target directory: " + file);
        }
    }

    /**
     * newName is used as a full path of its own, not joined with the folder of path. Returns
     * File.renameTo's result, and false for empty arguments.
     */
    public static boolean renameFile(String path, String newName) {
        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(newName))
            return false;
        File file = new File(path);
        File newfile = new File(newName);
        return file.renameTo(newfile);
    }

    /**
     * Recursively copies the folder's files and subfolders into to_path and creates to_path if
     * needed. An empty or unlistable source counts as success once to_path exists. Any unreadable
     * child, or a copy that still fails after the retry, makes the result false, but copying goes
     * on with the other entries.
     */
    public static boolean copyDir(String from_path, String to_path) {
        if (TextUtils.isEmpty(from_path) || TextUtils.isEmpty(to_path)) {
            return false;
        }
        File fromdir = new File(from_path);
        if (!fromdir.exists() || !fromdir.canRead()) {
            return false;
        }
        File[] files = fromdir.listFiles();

        File newdir = new File(to_path);
        if (!newdir.exists()) {
            newdir.mkdirs();
        }
        if (files == null || files.length <= 0) {
            return true;
        }
        boolean result = true;
        for (File f : files) {
            if (f.exists() && f.canRead()) {
                if (f.isFile()) {
                    boolean temp = copyFile(f.getPath(), to_path + "/" + f.getName());
                    // A failed file copy is tried once more; the result is false only if both
                    // tries fail.
                    result &= temp ? temp : copyFile(f.getPath(), to_path + "/" + f.getName());
                } else if (f.isDirectory()) {
                    result &= copyDir(f.getPath(), to_path + "/" + f.getName());
                }

            } else {
                result = false;
            }
        }
        return result;
    }

    /**
     * Treats an asset path with no listed children as a single file and copies it. Otherwise it
     * creates the target folder and recurses into each child. Any failed child makes the result
     * false while the other children are still copied.
     */
    public static boolean copyAssetPath(Context context, String from_path, String to_path) {
        if (TextUtils.isEmpty(from_path) || TextUtils.isEmpty(to_path)) {
            return false;
        }

        try {
            String[] files = AssetHelper.listAssets(context, from_path);
            if (files == null || files.length == 0) {
                return copyFileFromAsset(context, from_path, to_path);
            } else {
                File f = new File(to_path);
                if (!f.exists()) {
                    f.mkdirs();
                }
                boolean result = true;
                for (int i = 0; i < files.length; i++) {
                    if (!copyAssetPath(context, from_path + "/" + files[i], to_path + "/"
                            + files[i])) {
                        result = false;
                    }
                }
                return result;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Copies one asset to to_path and returns false on any exception. The folder of to_path must
     * already exist, because nothing here creates it; copyAssetPath creates it before recursing.
     */
    public static boolean copyFileFromAsset(Context context, String from_path, String to_path) {
        if (TextUtils.isEmpty(from_path) || TextUtils.isEmpty(to_path)) {
            return false;
        }
        AssetManager am = context.getAssets();
        try {
            InputStream is = am.open(from_path);
            OutputStream os = new FileOutputStream(to_path);
            byte[] buf = new byte[selectBufferSize(is.available())];
            int readLen = 0;
            while ((readLen = is.read(buf)) != -1) {
                os.write(buf, 0, readLen);
            }
            is.close();
            os.flush();
            os.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Copies is to os with a fixed 8 KB buffer and leaves both streams open for the caller to
     * close. A null stream makes it a no-op.
     */
    private static void copyFile(InputStream is, OutputStream os) throws IOException {
        if (is == null || os == null) {
            return;
        }
        int len = -1;
        byte[] buf = new byte[BUFFER_SIZE_8KB];
        while ((len = is.read(buf)) != -1) {
            os.write(buf, 0, len);
        }
    }

    /**
     * Copies from_path over to_path, creating parent folders and truncating any existing
     * destination. Returns true after the last chunk is written, and false on any I/O error,
     * including a missing source.
     */
    public static boolean copyFile(String from_path, String to_path) {
        if (TextUtils.isEmpty(from_path) || TextUtils.isEmpty(to_path)) {
            return false;
        }
        File from = new File(from_path);
        InputStream is = null;
        OutputStream os = null;

        try {
            File to = ensureFileExist(to_path);
            is = new FileInputStream(from);
            os = new FileOutputStream(to);

            byte[] buf = new byte[selectBufferSize(is.available())];
            int readLen = -1;
            while ((readLen = is.read(buf)) != -1) {
                os.write(buf, 0, readLen);
            }
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return false;
    }

    /**
     * copy file with the header and footer
     *
     * @param header    the header, xor-encoded and written before the content
     * @param footer    the footer, xor-encoded and written after the content
     * @return true, if copy successfully,
     * false, if any argument is empty, or copy failed
     */
    public static boolean copyFile(String from_path, String to_path, String header, String footer) {
        // Writes the XOR-transformed header bytes, then the source bytes unchanged, then the
        // XOR-transformed footer bytes. For example, a 4-byte header and a 2-byte footer around a
        // 100-byte file give a 106-byte result. The strings are encoded in the platform default
        // charset before the XOR.
        if (TextUtils.isEmpty(from_path) || TextUtils.isEmpty(to_path) || TextUtils.isEmpty(header)
                || TextUtils.isEmpty(footer)) {
            return false;
        }
        File from = new File(from_path);
        InputStream is = null;
        OutputStream os = null;

        try {
            File to = ensureFileExist(to_path);
            is = new FileInputStream(from);
            os = new FileOutputStream(to);
            if (header != null) {
                byte[] headerInfo = header.getBytes();
                headerInfo = encryptInfo(headerInfo);
                os.write(headerInfo);
            }
            byte[] buf = new byte[selectBufferSize(is.available())];
            int readLen = -1;
            while ((readLen = is.read(buf)) != -1) {
                os.write(buf, 0, readLen);
            }
            if (footer != null) {
                byte[] footerInfo = footer.getBytes();
                footerInfo = encryptInfo(footerInfo);
                os.write(footerInfo);
            }

            os.flush();
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return false;

    }

    /**
     * XORs every byte with XOR_CONST in place and returns the same array, so the caller's array
     * changes too. Applying it twice restores the original bytes. When AppConfig.SKIP_ENCRYPTION
     * is set, or the input is null, the input comes back unchanged.
     */
    public static byte[] encryptInfo(byte[] info) {
        if (info == null) return info;
        if (AppConfig.SKIP_ENCRYPTION) return info;
        for (int i = 0; i < info.length; i++) {
            info[i] = (byte) (info[i] ^ XOR_CONST);
        }
        return info;
    }

    /**
     * Only an existing directory can be empty; anything else gives false. A listing that returns
     * null counts as empty.
     */
    public static boolean isDirectoryEmpty(File file) {
        if (file == null || !file.exists() || !file.isDirectory())
            return false;

        String[] names = file.list();

        if (names == null || names.length == 0) {
            return true;
        }
        return false;
    }

    public static String getUriString(String filepath) {
        if (checkFileExist(filepath)) {
            return "file://" + filepath;
        }
        return null;
    }

    /**
     * True for an existing regular file with at least one byte.
     */
    public static boolean checkFileExistAndNotEmpty(String path) {
        if (TextUtils.isEmpty(path)) return false;
        File file = new File(path);
        return checkFileExist(file) && file.length() > 0;
    }

    /**
     * Reads the whole file into memory and returns it, or null when the file cannot be opened or
     * read.
     */
    public static byte[] convertFileToByteArray(File file) {
        byte[] result = null;
            FileInputStream fis = null;
            ByteArrayOutputStream output = null;
            try {
                fis = new FileInputStream(file);
                output=new ByteArrayOutputStream();
                byte[] buf = new byte[selectBufferSize(fis.available())];
                int readLen = -1;
                while ((readLen = fis.read(buf)) != -1) {
                    output.write(buf, 0, readLen);
                }
                fis.close();
                output.close();
                result = output.toByteArray();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        return result;
    }

    /**
     * Returns the contents of {@code reader} as a String, consuming the
     * reader. The reader should not be used after this method is called.
     */
    public static String readFully(Reader reader) throws IOException {
        // A null reader gives null. The reader is closed in finally, even when reading fails.
        // Unlike readFileContent, the characters are returned exactly as read, with no line-ending
        // changes.
        if (reader == null) return null;
        try {
            StringWriter writer = new StringWriter();
            char[] buffer = new char[1024 * 8];
            int count;
            while ((count = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, count);
            }
            return writer.toString();
        } finally {
            reader.close();
        }
    }

    /**
     * Deletes the contents of {@code dir}. Throws an IOException if any file
     * could not be deleted, or if {@code dir} is not a readable directory.
     */
    public static void deleteContents(File dir) throws IOException {
        // Works depth-first: a subfolder is emptied before it is deleted. It stops at the first
        // failure, which leaves the rest in place, and dir itself is kept. A null dir is a no-op.
        if (dir == null) return;
        File[] files = dir.listFiles();
        if (files == null) {
            throw new IOException("not a readable directory: " + dir);
        }
        for (File file : files) {
            if (file.isDirectory()) {
                deleteContents(file);
            }
            if (!file.delete()) {
                throw new IOException("failed to delete file: " + file);
            }
        }
    }

    /**
     * Closes {@code closeable}, ignoring any checked exceptions. Does nothing
     * if {@code closeable} is null.
     */
    public static void closeQuietly(Closeable closeable) {
        // RuntimeExceptions from close are rethrown; checked exceptions are only printed.
        if (closeable != null) {
            try {
                closeable.close();
            } catch (RuntimeException rethrown) {
                throw rethrown;
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
        }
    }

    /**
     * Returns the number of usable bytes on the partition containing {@code path}.
     *
     * @return the number of usable bytes on the partition. Returns 0 if {@code path} is null.
     */
    public static long getUsableSpace(File path) {
        // On API level 9 and above this is File.getUsableSpace. Older devices multiply the StatFs
        // block size by the available block count, casting to long first so the product does not
        // overflow int. For example, 4096-byte blocks times 1,000,000 blocks gives 4,096,000,000,
        // which is above the int maximum.
        if (path == null) {
            return 0;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            return path.getUsableSpace();
        }
        StatFs stats = new StatFs(path.getPath());
        return (long) stats.getBlockSize() * stats.getAvailableBlocks();
    }

    /**
     * Recursively copies an asset folder to filePath. A child name that contains a dot is copied
     * as a file and any other name is treated as a folder; for example, "fonts/a.ttf" is copied as
     * a file and "images" is recursed into. Any failure, or an exception from listing, makes the
     * result false.
     */
    public static boolean copyAssetFolder(Context context, String assetPath,
                                          String filePath) {
        boolean result = true;
        if (TextUtils.isEmpty(assetPath) || TextUtils.isEmpty(filePath)) {
            return false;
        }

        // Creates only the parent of filePath; filePath itself gets created when copyAsset makes
        // the parent folder for its first child.
        checkPath(filePath);
        AssetManager mgr = getAssetManager(context);

        try {

            String[] files = mgr.list(assetPath);

            File assetFolder = new File(filePath);

            for (String fileName : files) {
                if (fileName.contains(".")) {
                    result &= copyAsset(context, assetPath + "/" + fileName, filePath + "/"
                            + fileName);
                } else {
                    result &= copyAssetFolder(context, assetPath + "/" + fileName, filePath + "/"
                            + fileName);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }

        return result;
    }

    /**
     * Creates the folder part of path, for example "/a/b" for "/a/b/c.txt". A path without '/' is
     * created as a folder itself.
     */
    private static void checkPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        String dir = getDirs(path);
        File file = new File(dir);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    /**
     * Returns the text before the last '/', or the path unchanged when it has none.
     */
    private static String getDirs(String path) {
        if (TextUtils.isEmpty(path)) {
            return path;
        }
        if (!path.contains("/")) {
            return path;
        }
        return path.substring(0, path.lastIndexOf('/'));
    }

    private static AssetManager getAssetManager(Context context) {
        return context.getAssets();
    }

    /**
     * Creates the parent folder, then streams the asset into filePath with the fixed 8 KB copy
     * loop. Any exception gives false.
     */
    public static boolean copyAsset(Context context, String assetPath, String filePath) {
        boolean result = true;
        if (TextUtils.isEmpty(assetPath) || TextUtils.isEmpty(filePath)) {
            return false;
        }
        checkPath(filePath);
        AssetManager mgr = getAssetManager(context);

        try {
            InputStream ins = mgr.open(assetPath);

            new File(filePath).createNewFile();

            OutputStream os = new FileOutputStream(filePath);
            copyFile(ins, os);
            ins.close();
            os.flush();
            os.close();

        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * 将文件大小转换成带单位的字符
     *
     * @return 带单位的字符串
     */
    public static String formatFileSize(long size) {
        DecimalFormat df = new DecimalFormat("#.00");
        String fileSizeString = "";
        if (size <= 0) {
            return "0B";
        } else if (size > 0 && size < 1024) {
            fileSizeString = df.format((double) size) + "B";
        } else if (size >= 1024 && size < 1048576) {
            fileSizeString = df.format((double) size / 1024) + "KB";
        } else if (size >= 1048576 && size < 1073741824) {
            fileSizeString = df.format((double) size / 1048576) + "MB";
        } else {
            fileSizeString = df.format((double) size / 1073741824) + "GB";
        }
        return fileSizeString;
    }

    /**
     * 将文件大小转换成以MB为单位的数值(long型）
     *
     * @return MB数，小于1MB时为0，达到1GB时为-1
     */
    public static long formatFileSizeLong(long size) {
        // Integer division truncates, so 6,186,598 bytes (about 5.9 MB) gives 5.
        if (size <= 0) {
            return 0;
        } else if (size < 1024 * 1024) {
            return 0;
        } else if (size < 1024 * 1024 * 1024) {
            return size / (1024 * 1024);
        } else {
            return -1;
        }
    }

    public static Uri getShareUriFromFile(Context context, File file) {
        if (context != null && file != null) {
            Uri shareUri = Uri.fromFile(file);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {
                    shareUri = FileProvider
                            .getUriForFile(context,
                                    context.getPackageName() + ".FileProvider",
                                    file);
                } catch (IllegalArgumentException e) {
                    DebugLog.e(TAG, "UriUtil.getShareUriFromFile() Error:" + e.getMessage());
                }
            }
            return shareUri;
        }
        return null;
    }

    /**
     * Any estimate below 8192 bytes, 0 included, gives the 8 KB buffer; anything larger gives 16
     * KB, so buffers are never smaller than 8 KB. For example, 20000 gives 16384.
     */
    public static int selectBufferSize(int fileSize) {
        return fileSize < BUFFER_SIZE_8KB ? BUFFER_SIZE_8KB : BUFFER_SIZE_16KB;
    }
}
