package com.android.inputmethod.keyboard.internal;

import android.util.SparseIntArray;

import com.android.inputmethod.keyboard.Key2;
import com.android.inputmethod.keyboard.KeyboardId;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * What a keyboard parse collects before the Keyboard is built: the keyboard's size and paddings,
 * the row and key defaults, the key styles and codes, and the keys and rows themselves.
 */
public class KeyboardBuilderParams {
    public KeyboardId keyboardId;
    public int themeId;

    public int gridWidth;
    public int gridHeight;

    public int occupiedHeight;
    public int occupiedWidth;
    public int baseHeight;
    public int baseWidth;
    public int topPadding;
    public int bottomPadding;
    public int leftPadding;
    public int rightPadding;
    public int horizontalGap;
    public int verticalGap;
    public int numberRowTouchCorrection;
    public boolean dynamicKeyboard;
    public boolean enabledFlag;
    public boolean cacheEnabled;
    public boolean compact;

    public int defaultKeyWidth;
    public int defaultRowHeight;
    public int keyboardRowCount;
    public KeyStyle2 keyVisualAttributes;
    public int moreKeysTemplate;
    public int maxMoreKeysKeyboardColumn;

    /** Most common key height and width, and the height of the letter rows. */
    public int keyHeight;
    public int keyWidth;
    public int mainKeyHeight;
    /** Gap between two keys stacked in one column, and between two rows. */
    public int gapSize;
    public int rowGap;

    public final KeyboardCodesSet codesSet = new KeyboardCodesSet();
    public final TouchPositionCorrection touchPositionCorrection = new TouchPositionCorrection();
    public final KeyStylesSet keyStyles = new KeyStylesSet();

    public final List<RowParams> rows = new ArrayList<>();
    /** Keys in the order they were added. */
    public final List<Key2> keys = new ArrayList<>();
    /** The same keys, top to bottom and left to right. */
    public final TreeSet<Key2> sortedKeys = new TreeSet<>();
    /** Keys that draw nothing: spacers and dividers. */
    public final List<Key2> hiddenKeys = new ArrayList<>();
    /** Modifier keys (shift and the switch keys), which the view redraws on state changes. */
    public final List<Key2> specialKeys = new ArrayList<>();

    private final SparseIntArray heightHistogram = new SparseIntArray();
    private final SparseIntArray widthHistogram = new SparseIntArray();
    private int maxHeightCount;
    private int maxWidthCount;

    /**
     * Adds a key that the parser read from XML: besides adding it, it keeps the most common key
     * size and the row values in step.
     */
    public void registerKey(Key2 key) {
        addKey(key);
        if (key instanceof Key2.BaseKey) {
            return;
        }
        updateHistogram(key);
        mainKeyHeight = defaultRowHeight;
        gapSize = verticalGap;
        rowGap = verticalGap;
    }

    public void addKey(Key2 key) {
        keys.add(key);
        sortedKeys.add(key);
        if (key instanceof Key2.BaseKey) {
            hiddenKeys.add(key);
        } else if (key.isModifier()) {
            specialKeys.add(key);
        }
    }

    private void updateHistogram(Key2 key) {
        final int height = key.height + verticalGap;
        final int heightCount = heightHistogram.get(height) + 1;
        heightHistogram.put(height, heightCount);
        if (heightCount > maxHeightCount) {
            maxHeightCount = heightCount;
            keyHeight = height;
        }
        final int width = key.width + horizontalGap;
        final int widthCount = widthHistogram.get(width) + 1;
        widthHistogram.put(width, widthCount);
        if (widthCount > maxWidthCount) {
            maxWidthCount = widthCount;
            keyWidth = width;
        }
    }
}
