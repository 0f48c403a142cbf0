/*
 * Builds the popup keyboard that lays out a key's more keys in a grid around the point above the
 * parent key. The builder's constructor works out the key size, the row and column counts, and how
 * many columns sit left and right of the first key, and stores all of it in a shared
 * MoreKeysKeyboardParams. buildKeyboard then walks the more keys, asks the params for each key's
 * column offset, and adds the keys plus optional divider keys. The constructor must run first,
 * since placement reads every value it sets. The resulting keyboard keeps defaultCoordX, the
 * center of the first key, so a view can line that key up with the touch point.
 */
package com.android.inputmethod.keyboard;

import android.content.Context;
import android.text.TextUtils;

import com.android.inputmethod.annotations.UsedForTesting;
import com.android.inputmethod.keyboard.internal.KeyboardBuilderParams;
import com.android.inputmethod.keyboard.internal.KeyData;
import com.android.inputmethod.keyboard.internal.KeyboardLayoutParser;
import com.baidu.alredor.common.util.DisplayUtils;
import com.lantavel.host.HostHolder;

public final class MoreKeysKeyboard extends Keyboard {
    /**
     * Center x of the first more key: with leftKeyCount 1, keyPitch 96, leftPadding 0 and keyWidth
     * 80 this is 96 + 40 = 136.
     */
    final int defaultCoordX;

    /**
     * Key the panel was opened for; MoreKeysKeyboardView reads it when logging whether that key is
     * enabled.
     */
    Key2 parentKey;

    /**
     * Filler key placed in the gap between two more keys when keySpacing is positive; the view
     * draws a divider drawable for it instead of a label.
     */
    public static final class DividerKey extends Key2.BaseKey {
        public DividerKey(KeyboardBuilderParams params, int x, int y, int width, int height) {
            super(params, x, y, width, height);
        }
    }

    MoreKeysKeyboard(MoreKeysKeyboardParams params) {
        super(params);
        this.defaultCoordX = params.getStartX() + (params.keyWidth / 2);
    }

    @UsedForTesting
    public static class MoreKeysKeyboardParams extends KeyboardBuilderParams {
        public boolean isFixedOrder;
        /**
         * Either 0 or -1; -1 moves the last row left by half a pitch and gives it one fewer left
         * slot in default order.
         */
        int dividerOffset;
        public int keyPitch;
        public int keySpacing;
        public int lastRowSize;
        /**
         * Columns left of the first key; rightKeyCount counts the first key together with the
         * columns to its right.
         */
        public int leftKeyCount;
        public int numColumns;
        public int numRows;
        public int rightKeyCount;

        final int getKeyX(int index) {
            return this.isFixedOrder ? getFixedOrderX(index) : getDefaultOrderX(index);
        }

        /**
         * Keeps list order. Full rows run left to right, starting leftKeyCount pitches left of the
         * first key. The last row is centered and then slid toward the side with room: lastRowSize
         * 3 gives lastRowRightKeyCount 1 and xOffset 1, so columns 0, 1, 2 map to -1, 0, 1; with
         * rightKeyCount 1 there is no room on the right and they become -2, -1, 0.
         */
        private int getFixedOrderX(int index) {
            int column = index % this.numColumns;
            if (!isLastRow(index / this.numColumns)) {
                return column - this.leftKeyCount;
            }
            int lastRowRightKeyCount = this.lastRowSize / 2;
            int xOffset = this.lastRowSize - (lastRowRightKeyCount + 1);
            column -= xOffset;
            int lastRowKeyCount = this.leftKeyCount + this.dividerOffset;
            int rightKeyCount = this.rightKeyCount - 1;
            if (rightKeyCount >= lastRowRightKeyCount && lastRowKeyCount >= xOffset) {
                return column;
            }
            if (rightKeyCount < lastRowRightKeyCount) {
                return column - (lastRowRightKeyCount - rightKeyCount);
            }
            return column + (xOffset - lastRowKeyCount);
        }

        // Places keys alternately to the right and to the left of the first key.
        private int getDefaultOrderX(int index) {
            // Each step adds one right slot, then one left slot, and skips a side once it is used
            // up: rightKeyCount 3 and leftKeyCount 1 give offsets 0, 1, -1, 2 for columns 0 to 3.
            int column = index % this.numColumns;
            int row = index / this.numColumns;
            int leftKeyCount = (isLastRow(row) ? this.dividerOffset : 0) + this.leftKeyCount;
            int x = 0;
            if (column == 0) {
                return 0;
            }
            int right = 1;
            int left = 0;
            int ret = 0;
            do {
                if (right < this.rightKeyCount) {
                    x++;
                    ret = right;
                    right++;
                }
                // Checked between the two moves, so a right step can end the walk before a left
                // step is taken.
                if (x >= column) {
                    return ret;
                }
                if (left < leftKeyCount) {
                    left++;
                    ret = -left;
                    x++;
                }
            } while (x < column);
            return ret;
        }

        public final int getStartX() {
            // Left edge of the first key: the pitches of all left columns plus the padding.
            return (this.leftKeyCount * this.keyPitch) + this.leftPadding;
        }

        final boolean isLastRow(int row) {
            // A single row never counts as the last row, so it gets no shift and no hit-box
            // change.
            return this.numRows > 1 && row == this.numRows - 1;
        }

        static int computeMissingKeys(int keyCount, int numColumns) {
            // Empty cells left in the last row; 7 keys in 4 columns leave 1, and 8 keys leave 0.
            int modulo = keyCount % numColumns;
            return modulo == 0 ? 0 : numColumns - modulo;
        }
    }

    public static final class MoreKeysKeyboardBuilder extends KeyboardLayoutParser<MoreKeysKeyboardParams> {
        private final Key2 parentKey;

        /**
         * Places each key by index at x = offset * keyPitch + getStartX. With leftKeyCount 1 and
         * keyPitch 96, startX is 96, so index 2 (offset -1 in default order) lands at x 0.
         */
        public final MoreKeysKeyboard applyCurrencyKeys() {
            MoreKeysKeyboardParams params = this.params;
            // One flag set shared by every more key; its base value depends on one bit of the
            // parent's flags.
            int keyFlags = ((this.parentKey.flags & 1073741824) != 0 ? 192 : 128) | 16384;
            KeyData[] moreKeys = this.parentKey.moreKeys;
            for (int i = 0; i < moreKeys.length; i++) {
                KeyData moreKeySpec = moreKeys[i];
                int row = i / params.numColumns;
                int x = (params.getKeyX(i) * params.keyPitch) + params.getStartX();
                if (params.isLastRow(row)) {
                    x += params.dividerOffset * (params.keyPitch / 2);
                }
                // Rows stack upward: with 2 rows and keyHeight 100, row 0 gets y 100 and row 1
                // gets y 0, before topPadding is added.
                int y = (params.numRows - 1 - row) * params.keyHeight;
                y += params.topPadding;
                Key2 moreKeysKey = new Key2(moreKeySpec.code, moreKeySpec.label, moreKeySpec.labelFlags, moreKeySpec.hintLabel, keyFlags, 1, x, y, params.keyWidth, params.keyHeight, params.horizontalGap, params.verticalGap);
                String label = moreKeysKey.getLabel();
                // Zero-width joiner characters draw no glyph, so those keys get icons instead.
                if (!TextUtils.isEmpty(label)) {
                    switch (label) {
                        case "\u200c": // zwnj
                            moreKeysKey.setIconName("zwnj_key");
                            break;
                        case "\u200d": // zwj
                            moreKeysKey.setIconName("zwj_key");
                            break;
                        default:
                            break;
                    }
                }
                if (row == 0) {
                    moreKeysKey.markAsTopRow();
                }
                if (params.isLastRow(row)) {
                    // Stretches the last row's hit box down to the panel's full height.
                    moreKeysKey.hitBox.bottom = params.baseHeight + params.bottomPadding;
                }
                params.addKey(moreKeysKey);
                int keyX = params.getKeyX(i);
                // No divider is placed beside the first key or when there is no spacing. A key
                // right of the first gets one in the gap to its left; a key left of it gets one in
                // the gap to its right.
                if (!(params.keySpacing <= 0 || keyX == 0)) {
                    int dividerX = keyX > 0 ? x - params.keySpacing : x + params.keyWidth;
                    params.addKey(new DividerKey(params, dividerX, y, params.keySpacing, params.keyHeight));
                }
            }
            return new MoreKeysKeyboard(params);
        }

        @Override
        public final Keyboard buildKeyboard() {
            return applyCurrencyKeys();
        }

        public MoreKeysKeyboardBuilder(Context context, Key2 parentKey, Keyboard defaultKeyboard) {
            super(context, new MoreKeysKeyboardParams());
            // Inherits the default keyboard's layout params from its more keys template, which has
            // no keys; the paddings and gaps are then zeroed so keys pack edge to edge.
            parseKeyboard(defaultKeyboard.moreKeysTemplate, defaultKeyboard.keyboardId);
            this.params.verticalGap = 0;
            this.params.leftPadding = 0;
            this.params.rightPadding = 0;
            this.params.horizontalGap = 0;
            this.params.bottomPadding = 0;
            this.params.topPadding = 0;
            this.parentKey = parentKey;
            boolean isPortrait = defaultKeyboard.keyboardId.isPortrait();
            // Key width and height come from the host config for this parent key and orientation.
            int[] computeKeySize = HostHolder.getInstance().config.getKeyboardSizes(parentKey, isPortrait);
            int keyWidth = computeKeySize[0];
            int keyHeight = computeKeySize[1];
            // On tablets with an enabled parent key, portrait keys shrink to 80 percent, so 100 by
            // 120 becomes 80 by 96.
            if (KeyboardId.isTabletMode(defaultKeyboard.keyboardId.mode) && parentKey.isEnabled()) {
                if (DisplayUtils.isLandscape(context)) {
                    keyWidth = (int) (((float) keyWidth) * 1.0f);
                } else {
                    keyWidth = (int) (((float) keyWidth) * 0.8f);
                    keyHeight = (int) (((float) keyHeight) * 0.8f);
                }
            }
            // When one bit of the parent's flags is set, dividers take a fifth of the key width
            // (16 for an 80-wide key); otherwise this is 0 and no DividerKeys are made.
            int dividerWidth = (parentKey.flags & 536870912) != 0 ? (int) (0.2f * ((float) keyWidth)) : 0;
            KeyData[] moreKeys = parentKey.moreKeys;
            int maxColumns = parentKey.getMaxColumns();
            // Caps columns at the number of keys that fit across the keyboard (1080 / 100 = 10)
            // when that is fewer than both the key count and the parent's limit.
            if ((defaultKeyboard.keyboardId.width / keyWidth) < Math.min(moreKeys.length, maxColumns)) {
                maxColumns = defaultKeyboard.keyboardId.width / keyWidth;
            }
            MoreKeysKeyboardParams moreKeysKeyboardParams = this.params;
            int keyCount = moreKeys.length;
            int preferredColumns = maxColumns;
            int x = parentKey.getLeft() + (parentKey.keyWidth / 2);
            int keyboardWidth = defaultKeyboard.keyboardId.width;
            boolean isFixedColumn = (parentKey.flags & 256) != 0;
            boolean isFixedOrder = (parentKey.flags & 512) != 0;
            moreKeysKeyboardParams.isFixedOrder = isFixedOrder;
            moreKeysKeyboardParams.keyWidth = keyWidth;
            moreKeysKeyboardParams.keyHeight = keyHeight;
            if (preferredColumns == 0) {
                preferredColumns = 8;
            }
            // Ceiling division: 7 keys at 5 columns give (7 + 4) / 5 = 2 rows.
            moreKeysKeyboardParams.numRows = ((keyCount + preferredColumns) - 1) / preferredColumns;
            int numColumns;
            if (isFixedColumn) {
                numColumns = Math.min(keyCount, preferredColumns);
            } else {
                numColumns = Math.min(keyCount, preferredColumns);
                // Drops columns until the last row lacks fewer keys than there are rows. 7 keys at
                // 5 columns and 2 rows lack 3, so 4 columns are tried; these lack 1, which stops
                // the loop and gives rows of 4 and 3.
                while (MoreKeysKeyboardParams.computeMissingKeys(keyCount, numColumns) >= moreKeysKeyboardParams.numRows) {
                    numColumns--;
                }
            }
            moreKeysKeyboardParams.numColumns = numColumns;
            int remainder = keyCount % numColumns;
            moreKeysKeyboardParams.lastRowSize = remainder == 0 ? numColumns : remainder;
            // Splits the columns around the first key with the extra one on the right: 4 columns
            // give 1 left and 3 right, the first key included.
            int leftKeys = (numColumns - 1) / 2;
            int rightKeys = numColumns - leftKeys;
            // Whole keys that fit between the parent's center and each keyboard edge; the split is
            // clamped to these.
            int maxLeftKeys = x / keyWidth;
            int maxRightKeys = (keyboardWidth - x) / keyWidth;
            if (leftKeys > maxLeftKeys) {
                rightKeys = numColumns - maxLeftKeys;
                leftKeys = maxLeftKeys;
            } else if (rightKeys > maxRightKeys + 1) {
                leftKeys = numColumns - (maxRightKeys + 1);
                rightKeys = maxRightKeys + 1;
            }
            // A side that is exactly full hands one key to the other side: parent center 100 and
            // keyWidth 80 give maxLeftKeys 1, so 1 left and 3 right become 0 left and 4 right.
            if (maxLeftKeys == leftKeys && leftKeys > 0) {
                leftKeys--;
                rightKeys++;
            }
            if (maxRightKeys == rightKeys - 1 && rightKeys > 1) {
                leftKeys++;
                rightKeys--;
            }
            moreKeysKeyboardParams.leftKeyCount = leftKeys;
            moreKeysKeyboardParams.rightKeyCount = rightKeys;
            // -1 shifts the last row left by half a key pitch.
            moreKeysKeyboardParams.dividerOffset = (isFixedOrder
                    ? moreKeysKeyboardParams.numRows == 1 || moreKeysKeyboardParams.lastRowSize % 2 == 1
                            || moreKeysKeyboardParams.lastRowSize == moreKeysKeyboardParams.numColumns
                            || moreKeysKeyboardParams.leftKeyCount == 0 || moreKeysKeyboardParams.rightKeyCount == 1
                    : moreKeysKeyboardParams.numRows == 1 || moreKeysKeyboardParams.lastRowSize == 1
                            || moreKeysKeyboardParams.numColumns % 2 == moreKeysKeyboardParams.lastRowSize % 2
                            || moreKeysKeyboardParams.leftKeyCount == 0 || moreKeysKeyboardParams.rightKeyCount == 1) ? 0 : -1;
            moreKeysKeyboardParams.keySpacing = dividerWidth;
            moreKeysKeyboardParams.keyPitch = moreKeysKeyboardParams.keyWidth + moreKeysKeyboardParams.keySpacing;
            // Width leaves out the trailing spacing: 4 columns at pitch 96 with spacing 16 give 4
            // * 96 - 16 = 368.
            moreKeysKeyboardParams.occupiedWidth = moreKeysKeyboardParams.baseWidth = (moreKeysKeyboardParams.numColumns * moreKeysKeyboardParams.keyPitch) - moreKeysKeyboardParams.keySpacing;
            // The constructor zeroed gaps and paddings, so the height here is rows times
            // keyHeight.
            moreKeysKeyboardParams.occupiedHeight = moreKeysKeyboardParams.baseHeight = ((moreKeysKeyboardParams.numRows * moreKeysKeyboardParams.keyHeight) - moreKeysKeyboardParams.verticalGap) + (moreKeysKeyboardParams.topPadding + moreKeysKeyboardParams.bottomPadding);
        }
    }
}
