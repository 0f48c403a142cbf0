/*
 * Values live as plain files named by their key inside one folder. get, edit, commit, abort and
 * remove each append a line to the journal file. Eviction never reads the journal: trimToSize
 * scans the folder, sums the file lengths and deletes the files with the oldest modification time
 * first, and get refreshes that time. An Editor writes to key.tmp, and completeEdit either renames
 * that file over the value or deletes it, then trims. get, edit, remove and flush throw
 * IllegalStateException once close has run.
 */
package com.baidu.alredor.common.cache;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A cache of one file per key in a folder, bounded in bytes: when a write takes it over the
 * limit, the least recently used files are deleted. Each use is appended to the journal, and a
 * read marks the file as used. Writes go to a temporary file that commit puts in place.
 */
public final class DiskLruCache {

    /**
     * listEntries leaves this file out of every size count and eviction.
     */
    private static final String JOURNAL_FILE = "journal";
    private static final String TMP_SUFFIX = ".tmp";

    private final File directory;
    private final long maxSize;

    /**
     * Open while the cache is usable.
     */
    public Writer journalWriter;

    private DiskLruCache(File directory, long maxSize) {
        this.directory = directory;
        this.maxSize = maxSize;
    }

    /**
     * maxSize is in bytes, because it is compared against summed file lengths. Leftover .tmp files
     * from edits that were never completed are deleted first. The journal is then opened for
     * appending, and the folder is trimmed at once, so opening with a smaller limit shrinks the
     * cache right away.
     */
    public static DiskLruCache open(File directory, long maxSize) throws IOException {
        if (maxSize <= 0) {
            throw new IllegalArgumentException("maxSize <= 0");
        }
        if (!directory.exists() && !directory.mkdirs()) {
            throw new IOException("cannot create " + directory);
        }
        DiskLruCache cache = new DiskLruCache(directory, maxSize);
        for (File file : listEntries(directory)) {
            if (file.getName().endsWith(TMP_SUFFIX)) {
                file.delete();
            }
        }
        cache.journalWriter = new BufferedWriter(new OutputStreamWriter(
                new FileOutputStream(new File(directory, JOURNAL_FILE), true), "US-ASCII"));
        cache.trimToSize();
        return cache;
    }

    /**
     * Only plain files other than the journal count, so subfolders are skipped. A folder that
     * cannot be listed yields an empty list instead of null.
     */
    private static List<File> listEntries(File directory) {
        List<File> result = new ArrayList<>();
        File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile() && !JOURNAL_FILE.equals(file.getName())) {
                    result.add(file);
                }
            }
        }
        return result;
    }

    private void checkNotClosed() {
        if (journalWriter == null) {
            throw new IllegalStateException("cache is closed");
        }
    }

    /**
     * The key is used directly as the file name inside the folder. Touching the modification time
     * is what makes this entry the newest for trimToSize. The READ line is buffered, not flushed.
     * A missing file, or one that disappears before it can be opened, gives null.
     */
    public synchronized Snapshot get(String key) throws IOException {
        checkNotClosed();
        File file = new File(directory, key);
        if (!file.isFile()) {
            return null;
        }
        InputStream in;
        try {
            in = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            return null;
        }
        file.setLastModified(System.currentTimeMillis());
        journalWriter.append("READ ").append(key).append('\n');
        return new Snapshot(key, new InputStream[] {in});
    }

    /**
     * Unlike READ lines, the DIRTY line is flushed at once.
     */
    public synchronized Editor edit(String key) throws IOException {
        checkNotClosed();
        journalWriter.append("DIRTY ").append(key).append('\n');
        journalWriter.flush();
        return new Editor(key);
    }

    /**
     * A REMOVE line is written only when a file was actually deleted. Removing an absent key
     * returns false and writes nothing.
     */
    public synchronized boolean remove(String key) throws IOException {
        checkNotClosed();
        File file = new File(directory, key);
        boolean removed = file.delete();
        if (removed) {
            journalWriter.append("REMOVE ").append(key).append('\n');
        }
        return removed;
    }

    public synchronized void flush() throws IOException {
        checkNotClosed();
        // Trims before flushing, so the size limit is applied even when no commit has run.
        trimToSize();
        journalWriter.flush();
    }

    public synchronized void close() throws IOException {
        // Setting the writer to null is what the other methods test for, so a second close does
        // nothing.
        if (journalWriter != null) {
            journalWriter.close();
            journalWriter = null;
        }
    }

    /**
     * On success with a written temporary file, the old value is deleted first and the temporary
     * file renamed into place. If the rename fails, an IOException is thrown after the old file
     * was already removed. In every other case, including a commit with no stream ever opened, the
     * temporary file is deleted and REMOVE is logged, while an existing value file is kept.
     */
    private synchronized void completeEdit(Editor editor, boolean success) throws IOException {
        File tmp = new File(directory, editor.key + TMP_SUFFIX);
        File clean = new File(directory, editor.key);
        if (success && tmp.exists()) {
            clean.delete();
            if (!tmp.renameTo(clean)) {
                throw new IOException("cannot commit " + editor.key);
            }
            journalWriter.append("CLEAN ").append(editor.key).append('\n');
        } else {
            tmp.delete();
            journalWriter.append("REMOVE ").append(editor.key).append('\n');
        }
        trimToSize();
    }

    /**
     * Sums the lengths of all entry files, temporary ones included, and returns early when the
     * total is within the limit.
     */
    private void trimToSize() {
        List<File> files = listEntries(directory);
        long size = 0;
        for (File file : files) {
            size += file.length();
        }
        if (size <= maxSize) {
            return;
        }
        // Sorts oldest modification time first. The long difference is mapped to -1, 0 or 1 rather
        // than cast to int, which would truncate large gaps.
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                long diff = a.lastModified() - b.lastModified();
                return diff < 0 ? -1 : (diff > 0 ? 1 : 0);
            }
        });
        // Example: with a limit of 100 and files of 60 (oldest), 50 and 30 bytes, the total is
        // 140. Deleting the 60-byte file leaves 80, and the loop stops. Temporary files count
        // toward the size but are never deleted here, and a file that fails to delete does not
        // lower the total.
        for (File file : files) {
            if (size <= maxSize) {
                break;
            }
            if (file.getName().endsWith(TMP_SUFFIX)) {
                continue;
            }
            long length = file.length();
            if (file.delete()) {
                size -= length;
            }
        }
    }

    /**
     * The value of an entry; the caller closes the streams.
     */
    public static final class Snapshot {
        public final String key;
        /**
         * get always puts exactly one stream here, opened on the entry's file.
         */
        public final InputStream[] inputStreams;

        Snapshot(String key, InputStream[] inputStreams) {
            this.key = key;
            this.inputStreams = inputStreams;
        }
    }

    /**
     * Writes the new value of an entry; it replaces the old one on commit.
     */
    public final class Editor {
        private final String key;
        /**
         * Set by the stream when a write fails, which makes commit behave like abort.
         */
        private boolean hasErrors;

        Editor(String key) {
            this.key = key;
        }

        public OutputStream newOutputStream() throws IOException {
            // Each call opens a new stream on key.tmp, truncating whatever an earlier stream wrote
            // there. Write failures are recorded instead of thrown, so the caller only sees them
            // as a commit that discards the value. Overriding the array write passes whole buffers
            // to the file instead of FilterOutputStream's byte-by-byte default.
            return new FilterOutputStream(new FileOutputStream(new File(directory, key + TMP_SUFFIX))) {
                @Override
                public void write(byte[] buffer, int offset, int length) {
                    try {
                        out.write(buffer, offset, length);
                    } catch (IOException e) {
                        hasErrors = true;
                    }
                }

                @Override
                public void write(int oneByte) {
                    try {
                        out.write(oneByte);
                    } catch (IOException e) {
                        hasErrors = true;
                    }
                }
            };
        }

        public void commit() throws IOException {
            completeEdit(this, !hasErrors);
        }

        public void abort() throws IOException {
            completeEdit(this, false);
        }
    }
}
