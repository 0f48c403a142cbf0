package com.baidu.alredor.dictionary;

import android.text.TextUtils;

import com.baidu.simeji.common.network.FileRenamer;
import com.baidu.alredor.common.util.FileUtils;
import com.baidu.simeji.dictionary.manager.DictionaryUtils;

public final class DictionaryFileRenamer extends FileRenamer {

    @Override
    public final void rename(String oldName, String newName, String locale) {
        String currentLocale = DictionaryUtils.getCurrentLocale();
        // Keep a temporary name unless the current locale fails the check and differs from the given one
        if (DictionaryUtils.isEnglishLocale(currentLocale) || TextUtils.equals(currentLocale, locale)) {
            // The file lands at newName plus ".tmpfile", so nothing named exactly newName is
            // created in this branch.
            FileUtils.renameFile(oldName, newName + "." + "tmpfile");
        } else {
            FileUtils.renameFile(oldName, newName);
        }
    }
}
