package com.baidu.simeji.widget;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

/**
 * List item of the settings screens, inflated from the prefs_* xml files.
 */
public class ListPreferenceItem extends ListPreference {
    public ListPreferenceItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
