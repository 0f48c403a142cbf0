/*
 * Looks up theme data by name: a drawable, or JSON arrays in two forms.
 */
package com.baidu.alredor.theme;

import android.graphics.drawable.Drawable;

import org.json.JSONArray;

public interface ThemeDataSource {
    Drawable getDrawableByName(String name);

    JSONArray getJsonArray(String name, boolean flag, String value);

    JSONArray getArray(String name);
}
