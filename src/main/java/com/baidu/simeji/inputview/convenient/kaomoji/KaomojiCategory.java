/*
 * Kaomoji category tabs, each carrying the display label that toString returns. A static map from
 * label to constant is filled once when the enum initialises, one entry per constant, since every
 * label is distinct.
 */
package com.baidu.simeji.inputview.convenient.kaomoji;

import java.util.HashMap;
import java.util.Map;

public enum KaomojiCategory
{
    FREQUENTLY("History"),// 最常用
    POPULAR("Popular"),// 热门
    HAPPY("Happy"),
    GREET("Love"),
    SAD("Sad"),
    SYMBOL("Symbols"),// 乱码
    ANIMAL("Animals"), // 动物
    BEAR("Bear"),
    ANGRY("Angry"),
    UNHAPPY("Eek"),// 不快
    WOMAN("Wink");// 女生

    String label;

    KaomojiCategory(String label) {
        this.label = label;
    }

    @Override
    public final String toString() {
        return label;
    }

    /**
     * Keyed by label, so "Eek" maps to UNHAPPY.
     */
    private static final Map<String, KaomojiCategory> categoryByLabel;

    static {
        categoryByLabel = new HashMap<>();
        for (KaomojiCategory category : values()) {
            categoryByLabel.put(category.label, category);
        }
    }
}
