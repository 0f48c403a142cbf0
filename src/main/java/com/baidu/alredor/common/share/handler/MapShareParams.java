/*
 * A HashMap-backed KeyValueStore whose setters store values under the fixed keys link, text, image
 * and type that the share handlers read.
 */
package com.baidu.alredor.common.share.handler;

import com.baidu.alredor.common.share.KeyValueStore;

import java.util.HashMap;
import java.util.Map;

public final class MapShareParams implements KeyValueStore {
    private Map<String, String> params = new HashMap<String, String>();

    public void setLink(String link) {
        this.params.put("link", link);
    }

    public void setText(String text) {
        this.params.put("text", text);
    }

    public void setImage(String image) {
        this.params.put("image", image);
    }

    public void setType(String type) {
        this.params.put("type", type);
    }

    @Override
    public String getString(String key) {
        // Returns null for a key never stored; putting a key again replaces its earlier value.
        return this.params.get(key);
    }

    @Override
    public void putString(String key, String value) {
        this.params.put(key, value);
    }
}
