package com.baidu.simeji.inputview.convenient.gif.data;

import android.text.TextUtils;

import java.io.File;
import java.io.FileFilter;

/**
 * gif文件管理器的过滤器
 */
public final class GifFileFilter implements FileFilter {

    private String extension;

    public GifFileFilter(String extension) {
        this.extension = extension;
    }

    @Override
    public final boolean accept(File file) {
        // A file is accepted when its name ends with the extension; null or empty rejects all.
        if (TextUtils.isEmpty(extension)) {
            return false;
        }
        return file.getName().endsWith(extension);
    }
}
