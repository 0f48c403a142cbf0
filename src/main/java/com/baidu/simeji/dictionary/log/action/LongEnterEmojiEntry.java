/*
 * Emoji action from a long enter press; prints fixed key "emoji" and source "long_enter", ignoring
 * the stored key.
 */
package com.baidu.simeji.dictionary.log.action;

public final class LongEnterEmojiEntry extends KeyEntry {

    public LongEnterEmojiEntry() {
        super("long_enter_emoji");
    }

    @Override
    public final String toString() {
        StringBuilder item = new StringBuilder();
        item.append("\"key\":\"emoji\",\"source\":\"long_enter\"");
        return item.toString();
    }
}
