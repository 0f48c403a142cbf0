package com.baidu.simeji.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * List item of the settings screens whose chosen value is stored as a number, for the settings that
 * the keyboard reads with getInt (the long press delay).
 */
public class IntListPreferenceItem extends ListPreferenceItem {
    public IntListPreferenceItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean persistString(String value) {
        return value != null && persistInt(Integer.parseInt(value));
    }

    @Override
    protected String getPersistedString(String defaultReturnValue) {
        if (!shouldPersist() || !getSharedPreferences().contains(getKey())) {
            return defaultReturnValue;
        }
        return String.valueOf(getPersistedInt(0));
    }
}
