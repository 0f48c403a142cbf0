/*
 * Stores ints in a backing array that grows by doubling, and size counts the valid prefix. add,
 * appendAll and fill all grow through ensureCapacity before they write. getPrimitiveArray returns
 * the backing array itself, so its length is the capacity rather than size. That array is replaced
 * whenever the list grows or resize is called.
 */
package com.android.inputmethod.latin.utils;

import java.util.Arrays;

/**
 * A growable list of ints (touch coordinates, pointer ids, times) kept in one array.
 */
public final class CoordinateList {
    private int[] array;
    public int size;

    public CoordinateList(int capacity) {
        resize(capacity);
    }

    public int get(int index) {
        // Only the upper bound is checked here; a negative index fails at the array access itself.
        if (index < size) {
            return array[index];
        }
        throw new ArrayIndexOutOfBoundsException("length=" + size + "; index=" + index);
    }

    public void add(int val) {
        final int currentSize = size;
        final int newSize = currentSize + 1;
        ensureCapacity(newSize);
        array[currentSize] = val;
        size = newSize;
    }

    public void addAll(CoordinateList list) {
        appendAll(list, 0, list.size);
    }

    private void ensureCapacity(int minimumCapacity) {
        if (array.length < minimumCapacity) {
            // Capacity 4 needing 5 becomes 8, while needing 20 becomes exactly 20; at capacity 0
            // doubling gives 0, so the requested minimum wins.
            final int nextCapacity = array.length * 2;
            array = Arrays.copyOf(array, minimumCapacity > nextCapacity ? minimumCapacity : nextCapacity);
        }
    }

    /**
     * Empties the list and gives it a new array of the capacity.
     */
    public void resize(int capacity) {
        array = new int[capacity];
        size = 0;
    }

    public int[] getPrimitiveArray() {
        return array;
    }

    /**
     * Appends length values of src from startPos.
     */
    public void appendAll(CoordinateList src, int startPos, int length) {
        if (length == 0) {
            return;
        }
        final int currentSize = size;
        final int newSize = currentSize + length;
        ensureCapacity(newSize);
        // The values are copied straight from src's backing array, so startPos plus length must
        // lie inside that array.
        System.arraycopy(src.array, startPos, array, currentSize, length);
        size = newSize;
    }

    /**
     * Writes value into length slots from startPos, growing the list as needed.
     */
    public void fill(int value, int startPos, int length) {
        if (startPos < 0 || length < 0) {
            throw new IllegalArgumentException("startPos=" + startPos + "; length=" + length);
        }
        final int endPos = startPos + length;
        ensureCapacity(endPos);
        Arrays.fill(array, startPos, endPos, value);
        // fill can extend size but never shrinks it: with size 3, fill(7, 5, 2) sets slots 5 and 6
        // and makes size 7, while slots 3 and 4 keep their earlier contents.
        if (size < endPos) {
            size = endPos;
        }
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        for (int i = 0; i < size; i++) {
            if (i != 0) {
                sb.append(",");
            }
            sb.append(array[i]);
        }
        return "[" + sb + "]";
    }
}
