/*
 * Supplies suggestion colors from the current theme through IThemeRouter and caches each value in
 * a field on first use. When the skin is custom, the router is null or the router reports speed
 * mode, fixed app resource colors are returned instead. The secondary and hint colors are cached
 * in that mode as well, at 60% and 24% of the normal text alpha. resetCache re-reads the
 * custom-skin flag and zeroes every cache, and the constructor calls it once.
 */
package com.zalbetia.plutus.business.data.sug.theme;

import android.graphics.Color;

import com.baidu.simeji.common.util.ColorUtils;
import com.facemoji.router.theme.IThemeRouter;
import com.zalbetia.plutus.R;
import com.zalbetia.plutus.business.BusinessGlobals;

public final class ThemeSugColors implements SugColors {
    
    private IThemeRouter themeRouter;
    
    private boolean customSkin;
    
    /**
     * Zero marks an empty cache slot. A theme color that is exactly 0 is therefore never kept and
     * is fetched from the router again on every call.
     */
    private int cachedPanelBackground = 0;
    private int cachedListBackground = 0;
    private int cachedSecondaryText = 0;
    private int cachedHintText = 0;
    private int cachedHighlight = 0;
    private int cachedText = 0;
    
    public ThemeSugColors(IThemeRouter router) {
        themeRouter = router;
        resetCache(router);
    }
    
    public int panelBackgroundColor() {
        // In the fallback case the resource is looked up on every call and nothing is cached.
        if (customSkin || themeRouter == null || themeRouter.isSpeed()) {
            return BusinessGlobals.application.getResources().getColor(R.color.color_gp_new_sug_panel_default);
        }
        if (cachedPanelBackground == 0) {
            cachedPanelBackground = themeRouter.getConvenientBackgroundColor();
        }
        return cachedPanelBackground;
    }
    
    public int listBackgroundColor() {
        if (customSkin || themeRouter == null || themeRouter.isSpeed()) {
            return BusinessGlobals.application.getResources().getColor(R.color.color_gp_new_sug_list_default);
        }
        if (cachedListBackground == 0) {
            cachedListBackground = themeRouter.getAABackgroundColor();
        }
        return cachedListBackground;
    }
    
    @Override
    public int secondaryTextColor() {
        if (customSkin || themeRouter == null || themeRouter.isSpeed()) {
            if (cachedSecondaryText == 0) {
                cachedSecondaryText = withAlpha(BusinessGlobals.application.getResources().getColor(R.color.color_gp_new_sug_text_normal), 0.6f);
            }
            return cachedSecondaryText;
        }
        // Both branches share the same field. A value cached in fallback mode is returned in theme
        // mode, and the reverse, until resetCache runs.
        if (cachedSecondaryText == 0) {
            cachedSecondaryText = withAlpha(textColor(), 0.6f);
        }
        return cachedSecondaryText;
    }
    
    @Override
    public int hintTextColor() {
        if (customSkin || themeRouter == null || themeRouter.isSpeed()) {
            if (cachedHintText == 0) {
                cachedHintText = withAlpha(BusinessGlobals.application.getResources().getColor(R.color.color_gp_new_sug_text_normal), 0.24f);
            }
            return cachedHintText;
        }
        if (cachedHintText == 0) {
            cachedHintText = withAlpha(textColor(), 0.24f);
        }
        return cachedHintText;
    }
    
    @Override
    public int highlightColor() {
        if (customSkin || themeRouter == null || themeRouter.isSpeed()) {
            return BusinessGlobals.application.getResources().getColor(R.color.color_gp_new_sug_highlight);
        }
        if (cachedHighlight == 0) {
            cachedHighlight = themeRouter.getHighlightColor();
        }
        return cachedHighlight;
    }
    
    @Override
    public int textColor() {
        if (customSkin || themeRouter == null || themeRouter.isSpeed()) {
            return BusinessGlobals.application.getResources().getColor(R.color.color_gp_new_sug_text_normal);
        }
        if (cachedText == 0) {
            cachedText = themeRouter.getConvenientTextColor();
        }
        return cachedText;
    }
    
    private static int withAlpha(int color, float alpha) {
        int baseAlpha = Color.alpha(color);
        // a fully transparent color gets alpha 256 instead of a scaled value
        int alphaInt = (int) (baseAlpha == 0 ? 256.0f : alpha * baseAlpha);
        return ColorUtils.getAlphaColor(color, alphaInt);
    }
    
    public void resetCache(IThemeRouter router) {
        // A null router leaves the flag and all caches unchanged, so previously cached colors stay
        // in use.
        if (router == null) {
            return;
        }
        // Only the custom-skin flag comes from the router passed here. themeRouter is set solely
        // in the constructor, so later lookups still query that router.
        customSkin = router.isCustomSkin();
        cachedPanelBackground = 0;
        cachedListBackground = 0;
        cachedSecondaryText = 0;
        cachedHintText = 0;
        cachedHighlight = 0;
        cachedText = 0;
    }
}
