/*
 * Finds theme files in one directory. It lists the directory once at construction and matches each
 * requested name against that listing with FileNameMatcher.
 */
package com.baidu.alredor.theme;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.baidu.alredor.common.util.FileUtils;

import java.io.File;

public final class ThemeFileLocator {
    private String[] fileNames;
    private String themePath;

    public ThemeFileLocator(@NonNull String path) {
        if (null == path) {
            return;
        }

        final File file = new File(path);
        themePath = path;
        fileNames = file.list();
    }

    @Nullable
    public String findFile(@NonNull String originalName) {
        // When the path is not a readable directory, File.list returns null. That case and an
        // empty directory fall back to FileUtils.checkDrawableExist on the joined path.
        if (null != fileNames && fileNames.length != 0) {
            return FileNameMatcher.matchFileName(fileNames, originalName);
        } else {
            return FileUtils.checkDrawableExist(themePath + File.separator + originalName);
        }
    }
}
