package com.core.dict.copy;

import android.content.Context;

import com.appcontext.AppContextProvider;
import com.baidu.alredor.common.util.FileUtils;
import com.baidu.simeji.dictionary.manager.DictionaryUtils;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;

import java.io.File;
import java.util.concurrent.Callable;

/**
 * Copies the English system dictionary shipped in the assets to the dictionary folder of en_US.
 * The result is true when a dictionary was installed, which makes the caller broadcast the update.
 */
public final class DictCopyCallable implements Callable<Boolean> {

    private static final String ASSET_SYS_DICT = "dict/en/sys.dic";

    /**
     * With copy the shipped dictionary replaces the one on disk (installs from old versions);
     * without it, the dictionary is copied only when none is there yet.
     */
    private final boolean copy;

    public DictCopyCallable(boolean copy) {
        this.copy = copy;
    }

    @Override
    public Boolean call() throws Exception {
        Context context = AppContextProvider.AppContextHolder.getInstance().getContext().getApplicationContext();
        // hasSysDict counts English as always there, so the file itself is looked at.
        File dictFile = new File(DictionaryUtils.getSysDictPath("en_US"));
        boolean installed = false;
        if (copy || !dictFile.exists()) {
            installed = FileUtils.copyAssetFileToDataDir(context, ASSET_SYS_DICT, dictFile.getAbsolutePath());
        }
        if (dictFile.exists()) {
            AlredorMultiProcessPreference.saveBooleanPreference(context, "key_copy_dic_when_init", true);
        }
        return installed;
    }
}
