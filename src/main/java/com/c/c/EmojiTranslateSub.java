/*
 * Emoji translation hook. EMPTY is disabled and recognises no code point or text as emoji. It
 * ignores flush, and it translates every input to null instead of echoing it back.
 */
package com.c.c;

public interface EmojiTranslateSub {
    EmojiTranslateSub EMPTY = new EmojiTranslateSub() {
        @Override
        public String translate(CharSequence text) {
            return null;
        }

        @Override
        public boolean isEmojiCodePoint(int codePoint) {
            return false;
        }

        @Override
        public boolean containsEmoji(String text) {
            return false;
        }

        @Override
        public boolean isEnabled() {
            return false;
        }

        @Override
        public void flush() {

        }
    };

    String translate(CharSequence input);
    boolean isEmojiCodePoint(int codePoint);
    boolean containsEmoji(String input);
    boolean isEnabled();
    void flush();
}
