/*
 * Splits the keyboard into a grid of cells, gridWidth columns by gridHeight rows, and for each
 * cell lists ahead of time the keys that lie close to the cell's centre point, so a touch lookup
 * reads one list instead of scanning every key. The constructor works out the cell sizes, then
 * buildGrid fills the cell lists. fillKeyArrays then builds code, geometry and sweet-spot arrays
 * from those lists and from the key list. getNearbyKeys maps a touch point to its cell and returns
 * that cell's read-only list.
 */
package com.android.inputmethod.keyboard;

import android.graphics.Rect;
import android.text.TextUtils;

import com.android.inputmethod.keyboard.internal.TouchPositionCorrection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class KeyGrid {
    private final String name;
    private final int keyboardWidth;
    private final int keyboardHeight;

    // 网格宽、高
    private final int gridWidth;
    private final int gridHeight;

    // 网格数量
    private final int cellCount;
    /**
     * Pixel width of one cell. cellsPerColumn is, in the same way, the pixel height of one cell.
     */
    private final int cellsPerRow;
    private final int cellsPerColumn;

    /**
     * One list per cell, indexed by row * gridWidth + column. buildGrid stores an unmodifiable
     * list in every slot, and the list is empty where no key is near.
     */
    private final List<Key2>[] cells;

    private final List<Key2> keys;
    private final int keyHeight;
    private final int rowHeight;

    private static final List<Key2> EMPTY_LIST = Collections.emptyList();


    KeyGrid(final String name, int gridWidth, int gridHeight,
            final int keyboardWidth, final int keyboardHeight,
            final int keyHeight, final int rowHeight,
            final List<Key2> keys, TouchPositionCorrection touchCorrection) {
        if (TextUtils.isEmpty(name)) {
            this.name = "";
        } else {
            this.name = name;
        }

        this.gridWidth = gridWidth;
        this.gridHeight = gridHeight;
        this.cellCount = this.gridWidth * this.gridHeight;
        // Rounds up so the cells cover the whole keyboard width: 1080 px over 32 columns gives (32
        // + 1079) / 32 = 34 px per cell, and 32 * 34 = 1088 ≥ 1080.
        this.cellsPerRow = (this.gridWidth + keyboardWidth - 1) / this.gridWidth;
        this.cellsPerColumn = (this.gridHeight + keyboardHeight - 1) / this.gridHeight;

        this.keyboardWidth = keyboardWidth;
        this.keyboardHeight = keyboardHeight;

        this.rowHeight = rowHeight;
        this.keyHeight = keyHeight;
        this.keys = keys;
        this.cells = new List[this.cellCount];

        // With a zero-sized keyboard the cell slots stay null. getNearbyKeys never reaches them,
        // because its range check then rejects every point.
        if (this.keyboardWidth == 0 || this.keyboardHeight == 0) {
            return;
        }

        // buildGrid must run first, since fillKeyArrays reads the cell lists it fills.
        buildGrid();
        fillKeyArrays(touchCorrection);
    }


    /**
     * Codes below 32 count as non-printable, which covers negative codes and control characters.
     */
    private static boolean isPrintable(Key2 key) {
        return key.getCode() >= 32;
    }

    /**
     * Works only on printable keys. It builds a per-cell code buffer and parallel arrays of
     * position, size and code in key-list order. When touch correction is enabled, it also builds
     * sweet-spot centres and radii.
     */
    private void fillKeyArrays(TouchPositionCorrection touchCorrection) {
        final List<Key2>[] keyGridCells = cells;
        // 16 slots per cell; -1 marks an empty slot
        int[] buffer = new int[cellCount * 16];
        Arrays.fill(buffer, -1);

        for (int cellIndex = 0; cellIndex < cellCount; cellIndex++) {
            final List<Key2> keys = keyGridCells[cellIndex];
            final int keysSize = keys.size();
            // Each cell owns the 16-slot run that starts at cellIndex * 16, and slots it does not
            // fill keep -1.
            int i = cellIndex * 16;
            for (int j = 0; j < keysSize; j++) {
                final Key2 key = keys.get(j);
                // Only printable keys are recorded.
                if (isPrintable(key)) {
                    buffer[i++] = key.getCode();
                }
            }
        }

        // Counting the printable keys first sizes the five parallel arrays, so one index refers to
        // the same key in each of them.
        final List<Key2> sortedKeys = this.keys;
        int allPrintableKeysCodesSize = 0;
        for (Key2 key : sortedKeys) {
            if (isPrintable(key)) {
                allPrintableKeysCodesSize++;
            }
        }

        int[] allKeysCodes = new int[allPrintableKeysCodesSize];
        int[] keyXCoordinates = new int[allPrintableKeysCodesSize];
        int[] keyYCoordinates = new int[allPrintableKeysCodesSize];
        int[] keyWidths = new int[allPrintableKeysCodesSize];
        int[] keyHeights = new int[allPrintableKeysCodesSize];
        for (int i = 0, index = 0; i < sortedKeys.size(); ++i) {
            final Key2 key = sortedKeys.get(i);
            // Only printable keys are recorded.
            if (isPrintable(key)) {
                keyXCoordinates[index] = key.getX();
                keyYCoordinates[index] = key.y;
                keyWidths[index] = key.width;
                keyHeights[index] = key.height;
                allKeysCodes[index] = key.getCode();
                index++;
            }
        }

        if (touchCorrection != null && touchCorrection.enabled) {
            float[] sweetSpotCenterXs = new float[allPrintableKeysCodesSize];
            float[] sweetSpotCenterYs = new float[allPrintableKeysCodesSize];
            float[] sweetSpotRadii = new float[allPrintableKeysCodesSize];
            final int rows = touchCorrection.radii.length;
            // Updates touch point correction amount arrays for all keys
            final float defaultRadius = (float) Math.hypot(keyHeight, rowHeight) * 0.15f;
            for (int i = 0, index = 0; i < sortedKeys.size(); ++i) {
                final Key2 key = sortedKeys.get(i);
                // Only printable keys are recorded.
                if (isPrintable(key)) {
                    // Default sweet spot property
                    final android.graphics.Rect keyRect = key.hitBox;
                    final float centerX = keyRect.exactCenterX();
                    final float centerY = keyRect.exactCenterY();
                    sweetSpotCenterXs[index] = centerX;
                    sweetSpotCenterYs[index] = centerY;
                    sweetSpotRadii[index] = defaultRadius;

                    // Update sweet spot by the correction rule
                    final int row = keyRect.top / rowHeight;
                    if (row >= rows) {
                        index++;
                        continue;
                    }

                    final int width = keyRect.width();
                    final int height = keyRect.height();
                    final float r = (float) Math.hypot(width, height);
                    // The row's entry scales the vertical shift by the key height and the radius
                    // by the key diagonal. The X centre is left unchanged.
                    final float dy = touchCorrection.ys[row] * height;
                    final float dr = touchCorrection.radii[row] * r;

                    sweetSpotCenterXs[index] = centerX + width * 0.0f;
                    sweetSpotCenterYs[index] = centerY + dy;
                    sweetSpotRadii[index] = dr;

                    index++;
                }
            }
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    /**
     * For each key, visits the centre points of every cell its expanded area could reach and
     * records the key in each cell whose centre lies close enough. It then turns each cell's
     * records into a list.
     */
    private void buildGrid() {
        int keyHeight = this.keyHeight;
        int keyNums = keys.size();
        int gridCount = cells.length;

        // 20%
        int fuzzyRange = (int) (keyHeight * 1.2f);
        // fuzzyRange is 1.2 key heights: 100 px keys give 120 and a squared radius of 14400. This
        // is compared with squaredDistanceFrom, so no square root is needed.
        int fuzzyRadius = fuzzyRange * fuzzyRange;

        // Last pixel covered by the grid. It can be past the keyboard edge, because cell sizes are
        // rounded up.
        final int width = gridWidth * cellsPerRow - 1;
        final int height = gridHeight * cellsPerColumn - 1;
        // 扩展
        final Key2[] gridKeys = new Key2[gridCount * keyNums];
        final int[] indexes = new int[gridCount];

        // Offset of a cell's centre from its top-left corner. Keys are tested against these centre
        // points.
        int startX = cellsPerRow / 2;
        int startY = cellsPerColumn / 2;
        for (final Key2 key : keys) {
            // Instances of Key2.BaseKey are never placed in any cell.
            if (key instanceof Key2.BaseKey) {
                continue;
            }

            final int keyX = key.getX();
            final int keyY = key.y;

            // rect
            int top = (keyY - fuzzyRange),
                    bottom = (keyY + key.height + fuzzyRange);
            int topRem = top % cellsPerColumn;
            // Snaps the expanded top edge to the first cell centre not above it, and never before
            // the first row's centre. With 38 px cells (centre offset 19), top 50 has remainder 12
            // ≤ 19 and gives 50 - 12 + 19 = 57, the centre of row 1. Top 70 has remainder 32 and
            // gives 70 - 32 + 19 + 38 = 95, the centre of row 2.
            int startRow = Math.max(startY, top - topRem + startY + (topRem <= startY ? 0 : cellsPerColumn));
            int endRow = Math.min(height, bottom);

            int left = (keyX - fuzzyRange),
                    right = (keyX + key.width + fuzzyRange);
            int leftRem = left % cellsPerRow;
            // The left edge is snapped to column centres in the same way.
            int startColumn = Math.max(startX, left - leftRem + startX + (leftRem <= startX ? 0 : cellsPerRow));
            int endColumn = Math.min(width, right);

            // Index of the cell holding the first sampled centre. It advances by one for each
            // column and by gridWidth for each row.
            int startIndex = (startRow / cellsPerColumn * this.gridWidth + startColumn / this.cellsPerRow);

            for (int i = startRow; i <= endRow; i += cellsPerColumn) {
                int index = startIndex;
                for (int j = startColumn; j <= endColumn; j += cellsPerRow) {
                    int dis = key.squaredDistanceFrom(j, i);
                    // The comparison is strict, so a key exactly fuzzyRange away from a centre is
                    // left out of that cell.
                    if (dis < fuzzyRadius) {
                        gridKeys[index * keyNums + indexes[index]] = key;
                        indexes[index]++;
                    }
                    index++;
                }
                startIndex += this.gridWidth;
            }
        }

        // fill
        for (int i = 0; i < gridCount; i++) {
            // 处理gridKeys
            int startIndex = i * keyNums;
            int endIndex = startIndex + indexes[i];
            // Copies cell i's used slots into a read-only list, keeping key-list order. A cell
            // with no keys gets an empty list rather than null.
            ArrayList<Key2> list = new ArrayList<Key2>(endIndex - startIndex);
            while (startIndex < endIndex) {
                list.add(gridKeys[startIndex]);
                startIndex++;
            }

            cells[i] = Collections.unmodifiableList(list);
        }
    }

    /**
     * @param x touchX
     * @param y touchY
     * @return 对应的区域所包含的key
     */
    public List<Key2> getNearbyKeys(final int x, final int y) {
        if (cells == null) {
            return EMPTY_LIST;
        }

        // Any point outside the keyboard, including negative coordinates, gets the shared empty
        // list.
        if (x < 0 || x >= this.keyboardWidth || y < 0 || y >= this.keyboardHeight) {
            return EMPTY_LIST;
        }

        // The index is row * gridWidth + column. With 38 px by 34 px cells and 32 columns, (100,
        // 50) maps to 50 / 38 * 32 + 100 / 34 = 32 + 2 = 34. The returned list is shared and
        // unmodifiable, so callers must not add to it.
        final int index = (y / this.cellsPerColumn * this.gridWidth + x / this.cellsPerRow);
        if (index < this.cellCount) {
            return this.cells[index];
        }

        return EMPTY_LIST;
    }
}
