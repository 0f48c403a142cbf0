/*
 * Reads JSON arrays from a file path or from app assets, and copies one named string field between
 * two arrays element by element. Read and parse errors are printed and give a null result, and the
 * opened stream is closed whether or not reading succeeds.
 */
package com.baidu.simeji.util;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.alredor.common.util.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JsonArrayUtils {

    /**
     * Copies the named field from each source object into the destination object at the same
     * index, changing jsonArrayDest in place. Arrays that are null, empty or of different lengths
     * come back unchanged. An element that is not an object or lacks the field makes the method
     * return null, possibly after earlier elements were already changed.
     */
    public static JSONArray mergeJsonField(final JSONArray jsonArraySource, final JSONArray jsonArrayDest,
                                           final String name) {
        try {
            if (jsonArraySource != null && jsonArrayDest != null && jsonArraySource.length() > 0
                    && jsonArrayDest.length() > 0 && jsonArraySource.length() == jsonArrayDest.length()) {
                for (int i = 0; i < jsonArrayDest.length(); i++) {
                    JSONObject jsonObject = jsonArrayDest.getJSONObject(i);
                    jsonObject.put(name, jsonArraySource.getJSONObject(i).getString(name));
                }
            }
            return jsonArrayDest;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns null when the file is missing, its content is empty, it cannot be read, or it is not
     * a JSON array.
     */
    public static JSONArray readJsonArrayFromFile(final String filePath) {
        if (!FileUtils.checkFileExist(filePath)) {
            return null;
        }

        JSONArray jsonArray = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(new File(filePath));
            final String utf8Data = FileUtils.readFileContent(new InputStreamReader(fis));
            if (!TextUtils.isEmpty(utf8Data)) {
                jsonArray = new JSONArray(utf8Data);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return jsonArray;
    }

    /**
     * Works like the file reader but opens the asset by name; a missing asset throws an
     * IOException, which gives a null result.
     */
    public static JSONArray readJsonArrayFromAssets(Context context, String file) {
        InputStream is = null;
        JSONArray jsonArray = null;
        try {
            is = context.getAssets().open(file);
            String json = FileUtils.readFileContent(new InputStreamReader(is));
            if (!TextUtils.isEmpty(json)) {
                jsonArray = new JSONArray(json);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return jsonArray;
    }

}
