/*
 * Describes one keyboard subtype by name, mode tag and a comma-separated tag string, which is
 * parsed into a key/value map on the first query. Equality and hash code use only the name.
 */
package com.baidu.alredor.inputmethod.subtype;

import java.io.Serializable;
import java.util.HashMap;

public final class Subtype implements Serializable {
    public String name;
    public String modeTag;
    String tagString;

    /**
     * Parsed form of tagString, built once under a lock; volatile so other threads see the
     * assigned map.
     */
    private volatile HashMap<String, String> tagCache;

    public Subtype(String name, String tags, String modeTag) {
        this.name = name;
        this.tagString = tags;
        this.modeTag = modeTag;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null || this.getClass() != obj.getClass()) {
            return false;
        }

        Subtype subtype = (Subtype) obj;

        // Two subtypes are equal when their names match or both names are null; tags and mode are
        // ignored, consistent with hashCode.
        if (this.name != null) {
            if (this.name.equals(subtype.name)) {
                return true;
            }
        } else if (subtype.name == null) {
            return true;
        }

        return false;
    }

    @Override
    public int hashCode() {
        return this.name != null ? this.name.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "Multi-lingual subtype: " + this.name;
    }

    public boolean isAsciiCapable() {
        return this.parseTags().containsKey("AsciiCapable");
    }

    public boolean isCapitalizationCapable() {
        // The AsciiCapable tag implies capitalization, so either tag makes this true.
        return this.isAsciiCapable() || this.parseTags().containsKey("CapitalizationCapable");
    }

    public String getTag(final String key) {
        return this.parseTags().get(key);
    }

    /**
     * Splits tagString on commas, then each entry on "=". Example: "a,b=c" gives {a=null, b=c}.
     * From "x=y=z" only y is kept as the value, and an entry of just "=" yields no parts and is
     * skipped. tagString must not be null.
     */
    private HashMap<String, String> parseTags() {
        if (this.tagCache == null) {
            synchronized (this) {
                if (this.tagCache == null) {
                    this.tagCache = new HashMap<String, String>();
                    for (final String entry : this.tagString.split(",")) {
                        final String[] keyValue = entry.split("=");
                        if (keyValue.length == 1) {
                            this.tagCache.put(keyValue[0], null);
                        } else if (keyValue.length > 1) {
                            this.tagCache.put(keyValue[0], keyValue[1]);
                        }
                    }
                }
            }
        }
        return this.tagCache;
    }
}
