/*
 * Serves emoji strings from a JSON array to the skin-color emoji adapter. The list is fixed at
 * construction. When the filter scene is enabled, a filtered copy of the array is built, leaving
 * out every emoji the scene reports as removed. When it is disabled, the caller's array is used
 * directly.
 */
package com.baidu.simeji.inputview.convenient.emoji.adapter;

import android.content.Context;
import android.view.View;

import com.baidu.alredor.inputview.convenient.emoji.filter.FilterScene;
import com.baidu.alredor.inputview.convenient.emoji.adapter.SkinColorEmojiAdapter;

import org.json.JSONArray;

public final class JsonEmojiAdapter extends SkinColorEmojiAdapter {

    private JSONArray items;

    public JsonEmojiAdapter(Context context, JSONArray array, FilterScene sourceManager,
                            View.OnClickListener clickListener) {
        super(context, sourceManager, clickListener);
        // Filtering happens once, here. If the scene's removal rules change later, a new adapter
        // is needed to pick them up.
        if (this.sourceManager.isEnabled()) {
            items = new JSONArray();
            for (int i = 0; i < array.length(); i++) {
                String emoji = array.optString(i);
                if (!this.sourceManager.isEmojiRemoved(emoji)) {
                    items.put(emoji);
                }
            }
        } else {
            // The caller's array is kept by reference, so later edits to it change what this
            // adapter returns.
            items = array;
        }
    }

    @Override
    protected final String getEmojiAt(int position) {
        // optString yields an empty string for a missing index or a null entry, instead of
        // throwing.
        return items.optString(position);
    }

    @Override
    public final int getItemCount() {
        return items == null ? 0 : items.length();
    }
}
