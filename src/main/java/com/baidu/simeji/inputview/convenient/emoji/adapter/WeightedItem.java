/*
 * Packs weighted items into rows of fixed capacity. Items are added in order with their weights
 * capped at the capacity. Each allocate() call takes the longest leading run whose weights fit,
 * removes that run from the pending list, and returns it. If items are still pending, it then
 * grows the lightest items in the run until the row is exactly full. Calling allocate() repeatedly
 * therefore yields successive rows until the pending list is empty.
 */
package com.baidu.simeji.inputview.convenient.emoji.adapter;

import java.util.ArrayList;
import java.util.List;

public final class WeightedItem<T> {

    public final T value;
    /**
     * Mutable, because allocate() may raise it to fill leftover space in a row.
     */
    public int weight;

    public WeightedItem(T value, int weight) {
        this.value = value;
        this.weight = weight;
    }

    public static final class Allocator<T> {

        /**
         * The row size every allocation fills. The constructor guarantees it is at least 1.
         */
        private final int capacity;
        /**
         * Items not yet placed in a row, in insertion order. allocate() removes the ones it
         * returns.
         */
        public List<WeightedItem<T>> items = new ArrayList<>();

        public Allocator(int capacity) {
            if (capacity > 0) {
                this.capacity = capacity;
            } else {
                throw new IllegalArgumentException("count cannot be smaller than 1.");
            }
        }

        public final void add(T value, int weight) {
            // Capping at the capacity ensures any single item fits an empty row. Each allocate()
            // on a non-empty list therefore returns at least one item.
            items.add(new WeightedItem<>(value, Math.min(weight, capacity)));
        }

        public final List<WeightedItem<T>> allocate() {
            List<WeightedItem<T>> itemsFitSpace = new ArrayList<>();
            if (items != null && items.size() > 0) {
                int totalWeights = 0;
                for (WeightedItem<T> item : items) {
                    int tempWeights = totalWeights + item.weight;
                    // Packing stops at the first item that does not fit. Later items that would
                    // fit are left for the next row, which keeps the original order.
                    if (tempWeights <= capacity) {
                        totalWeights = tempWeights;
                        itemsFitSpace.add(item);
                    } else {
                        break;
                    }
                }
                // Removal works by instance identity, since WeightedItem does not override equals.
                // Only the exact objects returned are taken out.
                items.removeAll(itemsFitSpace);
                // Padding happens only when items remain. The final row keeps its natural weights
                // even if it leaves space unused.
                if (items.size() > 0) {
                    // Trace: capacity 4, pending weights [2, 1, 3]. The 2 and the 1 fit, for a
                    // total of 3; the 3 would make 6, so it stays pending. One unit of space is
                    // left. The lightest item (weight 1) is raised to 2, giving a row of [2, 2]
                    // with a total of 4.
                    while (totalWeights < capacity) {
                        int minIndex = 0;
                        int weightMin = capacity;
                        // find the item with the smallest weights
                        for (int index = 0; index < itemsFitSpace.size(); index++) {
                            WeightedItem<T> scrButton = itemsFitSpace.get(index);
                            // Using <= makes ties go to the last lightest item, so equal weights
                            // grow from the end of the row.
                            if (scrButton.weight <= weightMin) {
                                minIndex = index;
                                weightMin = scrButton.weight;
                            }
                        }
                        // add up weights for that smallest item till the max space is reached
                        for (int index = 0; index < itemsFitSpace.size(); index++) {
                            if (index == minIndex) {
                                WeightedItem<T> scrButton = itemsFitSpace.get(index);
                                totalWeights++;
                                if (totalWeights > capacity) {
                                    break;
                                } else {
                                    scrButton.weight++;
                                }
                            }
                        }
                    }
                }
            }
            return itemsFitSpace;
        }
    }
}
