/*
 * Dark-skin implementation of SugColorProvider for the full suggestion panel. Each color method
 * resolves a fixed dark color resource with InputConnectionHelper.getColor and the given context.
 * loadingBackgroundRes instead returns the resource id itself, the same one that
 * loadingBackgroundColor resolves, for callers that need a resource reference rather than a color
 * value.
 */
package com.zalbetia.plutus.business.data.sug.theme;

import android.content.Context;

import com.zalbetia.plutus.R;
import com.zalbetia.plutus.business.data.sug.InputConnectionHelper;

public final class DarkSugColors implements SugColorProvider {
    
    @Override
    public int panelBackground(Context context) {
        return InputConnectionHelper.getColor(context, R.color.color_dark_full_gpsug_panel_bg);
    }
    
    @Override
    public int iconColor(Context context) {
        return InputConnectionHelper.getColor(context, R.color.color_dark_full_gpsug_icon);
    }
    
    @Override
    public int textNormalColor(Context context) {
        return InputConnectionHelper.getColor(context, R.color.color_dark_full_gpsug_text_normal);
    }
    
    @Override
    public int textHighlightColor(Context context) {
        return InputConnectionHelper.getColor(context, R.color.color_dark_full_gpsug_text_highlight);
    }
    
    @Override
    public int clickBackgroundColor(Context context) {
        return InputConnectionHelper.getColor(context, R.color.color_dark_full_gpsug_bg_click);
    }
    
    @Override
    public int loadingBackgroundRes() {
        // This is a resource id, not a color int, so it must not be used where a resolved color is
        // expected.
        return R.color.color_dark_full_gpsug_loading_bg;
    }
    
    @Override
    public int loadingBackgroundColor(Context context) {
        return InputConnectionHelper.getColor(context, R.color.color_dark_full_gpsug_loading_bg);
    }
    
    @Override
    public int loadingProgressColor(Context context) {
        return InputConnectionHelper.getColor(context, R.color.color_dark_full_gpsug_loading_progress);
    }
}
