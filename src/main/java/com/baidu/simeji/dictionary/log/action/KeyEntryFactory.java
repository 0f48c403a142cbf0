/*
 * Maps a key name to its KeyEntry subtype; only space and unlisted names keep x, y and time.
 */
package com.baidu.simeji.dictionary.log.action;

public final class KeyEntryFactory {

    public static KeyEntry create(String key, int x, int y, long time) {
        switch (key) {
            case "delete":
                return new DeleteListEntry();
            case "space":
                return new SpaceEntry(x, y, time);
            case "enter":
                return new EnterEntry();
            case "special":
                return new SpecialEntry();
            case "candidate":
                return new CandidateEntry();
            case "Batch":
                return new BatchEntry();
            case "secondary_emoji":
                return new SecondaryEmojiEntry();
            case "long_enter_emoji":
                return new LongEnterEmojiEntry();
            // Any other name, including case variants like "batch" since matching is exact,
            // becomes a plain KeyEntry; a null key makes the string switch throw
            // NullPointerException.
            default:
                return new KeyEntry(key, x, y, time);
        }
    }

}
