/*
 * Contract for a theme's text size, typeface, customization flag and two-key drawable lookup.
 */
package com.lantavel;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public interface ThemeResources {
  float getTextSize();
  boolean isCustomized();
  Typeface getTypeface();
  Drawable getDrawable(String key, String subKey);
}
