/*
 * Context-based color lookups for the full suggestion panel, implemented by the dark and light
 * variants. Only loadingBackgroundRes returns a resource id instead of a resolved color.
 */
package com.zalbetia.plutus.business.data.sug.theme;

import android.content.Context;

public interface SugColorProvider {
    
    int panelBackground(Context context);
    
    int iconColor(Context context);
    
    int textNormalColor(Context context);
    
    int textHighlightColor(Context context);
    
    int clickBackgroundColor(Context context);
    
    int loadingBackgroundRes();
    
    int loadingBackgroundColor(Context context);
    
    int loadingProgressColor(Context context);
}
