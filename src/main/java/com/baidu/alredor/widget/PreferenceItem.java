package com.baidu.alredor.widget;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

/**
 * Plain item of the settings screens, inflated from the prefs_* xml files.
 */
public class PreferenceItem extends Preference {
    public PreferenceItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
