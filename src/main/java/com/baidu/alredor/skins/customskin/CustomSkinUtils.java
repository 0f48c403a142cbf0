package com.baidu.alredor.skins.customskin;

import android.database.Cursor;
import android.text.TextUtils;

import com.baidu.simeji.App;
import com.baidu.alredor.database.LocalSkinDao;

public final class CustomSkinUtils {

    /**
     * True when the local skin table has a row for this id, that is when the skin is one of the
     * user's custom skins. An empty id is never one.
     */
    public static boolean isCustomSkin(String skinId) {
        if (TextUtils.isEmpty(skinId)) {
            return false;
        }
        Cursor cursor = new LocalSkinDao(App.getInstance()).querySkinById(skinId);
        if (cursor == null) {
            return false;
        }
        try {
            return cursor.getCount() > 0;
        } finally {
            cursor.close();
        }
    }
}
