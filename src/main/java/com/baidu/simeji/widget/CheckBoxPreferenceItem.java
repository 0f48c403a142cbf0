package com.baidu.simeji.widget;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;

/**
 * Check box item of the settings screens, inflated from the prefs_* xml files.
 */
public class CheckBoxPreferenceItem extends CheckBoxPreference {
    public CheckBoxPreferenceItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
