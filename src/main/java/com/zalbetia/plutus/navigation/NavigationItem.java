/*
 * Holds one navigation entry read from a JSON object with id, position, status and content.
 * Entries sort by ascending position and are matched to each other by id alone.
 */
package com.zalbetia.plutus.navigation;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class NavigationItem implements Comparable<NavigationItem> {
    private boolean pending = false;

    public String itemId;
    public String content;
    public int status = -1;
    public int position = -1;

    @Override
    public final int compareTo(NavigationItem another) {
        // Sorts by ascending position, so items still at the default -1 come before placed ones.
        return this.position - another.position;
    }

    /**
     * Null-safe id equality, so two items that both lack an id count as the same item.
     */
    public boolean sameItemAs(NavigationItem other) {
        if (itemId != null) {
            return itemId.equals(other.itemId);
        } else {
            return other.itemId == null;
        }
    }

    /**
     * Fills this same instance and returns it, or returns null for empty text, text that is not
     * JSON, or an empty object.
     */
    public NavigationItem parseJson(String json) {
        boolean successful = false;
        if (TextUtils.isEmpty(json)) {
            return null;
        }

        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.length() > 0) {
                successful = true;
                itemId = jsonObject.getString("id");
                position = jsonObject.getInt("position");
                status = jsonObject.getInt("status");
                content = jsonObject.getString("content");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return successful ? this : null;
    }

}
