/*
 * Font-conversion hook. EMPTY reports no fonts, disabled and unavailable, and finds font 0 for any
 * text. It converts every input to null rather than returning it, so callers must handle a null
 * result.
 */
package com.c.c;

public interface CoolFontSub {
    CoolFontSub EMPTY = new CoolFontSub() {
        @Override
        public int lookupFont(String text, int startIndex) {
            return 0;
        }

        @Override
        public String convert(String text) {
            return null;
        }

        @Override
        public boolean isEnabled() {
            return false;
        }

        @Override
        public boolean isAvailable() {
            return false;
        }

        @Override
        public int getFontCount() {
            return 0;
        }
    };

    int lookupFont(String text, int startIndex);
    String convert(String text);
    boolean isEnabled();
    boolean isAvailable();
    int getFontCount();
}
