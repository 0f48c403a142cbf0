/*
 * Common base for skin entries. applyTheme only stores the active theme id as the previous one,
 * skipping an empty id, and subclasses call it before changing the theme. getSpanCount gives 2 or
 * 4 depending on the debug config.
 */
package com.baidu.simeji.skins.entry;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.alredor.skins.entry.SkinEntry;
import com.baidu.alredor.theme.ThemeManager2;
import debug.DebugConfig;

public abstract class SkinEntryBase extends SkinEntry {
    public SkinEntryBase(String skinName) {
        super(skinName);
    }

    @Override
    public void applyTheme(Context context, int source) {
        String oldThemeId = ThemeManager2.getInstance().getCurrentThemeId();
        if (!TextUtils.isEmpty(oldThemeId)) {
            ThemeManager2.getInstance().setPreThemeId(oldThemeId);
        }
    }

    protected int getSpanCount() {
        return DebugConfig.isDebug() ? 2 : 4;
    }
}
