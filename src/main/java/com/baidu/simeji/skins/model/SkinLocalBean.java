/*
 * Pairs a theme id with a last-update time and a type; two instances count as equal when their
 * theme ids match, whatever their time or type.
 */
package com.baidu.simeji.skins.model;

import android.text.TextUtils;

import com.baidu.simeji.annotations.NoProguard;

@NoProguard
public class SkinLocalBean {
    //主题id
    public String themeId;
    public Long lastUpdateTime;
    public int type;

    public SkinLocalBean(String themeId, long time) {
        this.themeId = themeId;
        lastUpdateTime = time;
    }

    /**
     * TextUtils.equals also treats two null theme ids as equal.
     */
    @Override
    public boolean equals(Object obj) {
        return obj != null && obj instanceof SkinLocalBean
                && TextUtils.equals(((SkinLocalBean) obj).themeId, themeId);
    }
}
