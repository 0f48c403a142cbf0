/*
 * Emoji action from the secondary page; prints fixed key "emoji" and source "secondary_page"
 * instead of its stored key.
 */
package com.baidu.simeji.dictionary.log.action;

public final class SecondaryEmojiEntry extends KeyEntry {

    public SecondaryEmojiEntry() {
        super("secondary_emoji");
    }

    @Override
    public final String toString() {
        StringBuilder item = new StringBuilder();
        item.append("\"key\":\"emoji\",\"source\":\"secondary_page\"");
        return item.toString();
    }
}
