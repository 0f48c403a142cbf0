/*
 * Method-less hook type; SubRegistry returns EMPTY when none is installed.
 */
package com.c.c;

public interface EmojiCloudTranslateSub {

    EmojiCloudTranslateSub EMPTY = new EmojiCloudTranslateSub() {

    };
}
