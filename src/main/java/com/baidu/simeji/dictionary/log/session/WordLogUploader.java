package com.baidu.simeji.dictionary.log.session;

import com.baidu.simeji.dictionary.log2.LocalRecordHelper;
import com.baidu.simeji.dictionary.log2.WordLog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Uploads the stored word log at once, off the calling thread.
 */
public final class WordLogUploader {
    private static volatile WordLogUploader instance;
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    private WordLogUploader() {
    }

    public static WordLogUploader getInstance() {
        if (instance == null) {
            synchronized (WordLogUploader.class) {
                if (instance == null) {
                    instance = new WordLogUploader();
                }
            }
        }
        return instance;
    }

    public static void post(Runnable task) {
        executor.execute(task);
    }

    final void upload() {
        WordLog.getInstance().uploadImmediately();
        LocalRecordHelper.getInstance().onUploaded();
    }

    public static final class UploadTask implements Runnable {
        private final WordLogUploader uploader;

        public UploadTask(WordLogUploader uploader) {
            this.uploader = uploader;
        }

        @Override
        public void run() {
            uploader.upload();
        }
    }
}
