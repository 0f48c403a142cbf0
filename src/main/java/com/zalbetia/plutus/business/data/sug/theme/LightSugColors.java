/*
 * Light-skin counterpart of DarkSugColors with the same method set. Every color method resolves a
 * fixed light color resource through InputConnectionHelper.getColor on the given context. Swapping
 * between the two providers changes only which resources are read, not how they are looked up.
 */
package com.zalbetia.plutus.business.data.sug.theme;

import android.content.Context;

import com.zalbetia.plutus.R;
import com.zalbetia.plutus.business.data.sug.InputConnectionHelper;

/**
 * 日间皮肤时，全屏建议栏相关颜色
 */
public final class LightSugColors implements SugColorProvider {
    @Override
    public int panelBackground(Context context) {
        return InputConnectionHelper.getColor(context, R.color.color_light_full_gpsug_panel_bg);
    }
    
    @Override
    public int iconColor(Context context) {
        return InputConnectionHelper.getColor(context, R.color.color_light_full_gpsug_icon);
    }
    
    @Override
    public int textNormalColor(Context context) {
        return InputConnectionHelper.getColor(context, R.color.color_light_full_gpsug_text_normal);
    }
    
    @Override
    public int textHighlightColor(Context context) {
        return InputConnectionHelper.getColor(context, R.color.color_light_full_gpsug_text_highlight);
    }
    
    @Override
    public int clickBackgroundColor(Context context) {
        return InputConnectionHelper.getColor(context, R.color.color_light_full_gpsug_bg_click);
    }
    
    @Override
    public int loadingBackgroundRes() {
        // Unlike the other methods, this needs no context and returns the raw id of the color that
        // loadingBackgroundColor resolves.
        return R.color.color_light_full_gpsug_loading_bg;
    }
    
    @Override
    public int loadingBackgroundColor(Context context) {
        return InputConnectionHelper.getColor(context, R.color.color_light_full_gpsug_loading_bg);
    }
    
    @Override
    public int loadingProgressColor(Context context) {
        return InputConnectionHelper.getColor(context, R.color.color_light_full_gpsug_loading_progress);
    }
}
