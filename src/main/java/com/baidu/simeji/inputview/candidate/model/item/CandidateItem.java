package com.baidu.simeji.inputview.candidate.model.item;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One entry of the mushroom settings panel: a label, given as a string resource or as text, and
 * an icon. A highlighted item shows its icon in the selected color; a clickable one in the normal
 * icon color.
 */
public class CandidateItem {
    private final int textId;
    private final int iconId;
    /**
     * Used as the label when set, instead of the string resource.
     */
    public String text;
    public boolean highlighted;
    public boolean clickable = true;

    public CandidateItem(int textId, int iconId) {
        this.textId = textId;
        this.iconId = iconId;
    }

    public Drawable getIconDrawable(Context context) {
        return context.getResources().getDrawable(iconId);
    }

    public String getLabel(Context context) {
        return text != null ? text : context.getString(textId);
    }

    public boolean isFilter() {
        return clickable;
    }

    public boolean isChecked() {
        return highlighted;
    }
}
