/*
 * Holds a touch path as four parallel coordinate lists: x, y, pointer id and timestamp. addPointer
 * appends one entry to each list. appendPath copies a slice of recorded x, y and time lists and
 * fills ids with a single pointer id for that slice. resize applies the capacity given at
 * construction to all four lists.
 */
package com.android.inputmethod.latin;

import com.android.inputmethod.annotations.UsedForTesting;
import com.android.inputmethod.latin.utils.CoordinateList;

/**
 * 存储触摸事件的时间戳、位置信息，以及该次触摸的pointId
 */
public final class PointerBuffer {
    // 记录输入坐标维度（横纵坐标，二值）
    public final CoordinateList xCoords;
    public final CoordinateList yCoords;
    // 记录触摸事件的时间戳
    final CoordinateList times;
    // 记录该次触摸的Pointer id
    final CoordinateList ids;
    /**
     * Capacity from the constructor, reused by resize for every list.
     */
    private final int size;

    @UsedForTesting
    final void addPointer(final int x, final int y, final int id, final int time) {
        xCoords.add(x);
        yCoords.add(y);
        ids.add(id);
        times.add(time);
    }

    public PointerBuffer(final int length) {
        size = length;
        xCoords = new CoordinateList(length);
        yCoords = new CoordinateList(length);
        ids     = new CoordinateList(length);
        times   = new CoordinateList(length);
    }

    // 追加点击路径
    public final void appendPath(final int pointerId, final CoordinateList inputTimes, final CoordinateList xCoordinates, final CoordinateList yCoordinates, final int start, final int length) {
        // An empty slice returns before any list is touched.
        if (length == 0) return;
        xCoords.appendAll(xCoordinates, start, length);
        yCoords.appendAll(yCoordinates, start, length);
        // The current ids.size is passed as the start, so the new ids begin where the existing ids
        // end, next to the slices appended to the other lists.
        ids.fill(pointerId, ids.size, length);
        times.appendAll(inputTimes, start, length);
    }

    public final void resize() {
        final int sz = size;
        xCoords.resize(sz);
        yCoords.resize(sz);
        ids.resize(sz);
        times.resize(sz);
    }

    @Override
    public final String toString() {
        return "size=" + xCoords.size + " id=" + ids + " time=" + times
                + " x=" + xCoords + " y=" + yCoords;
    }
}
