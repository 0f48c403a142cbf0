/*
 * Keeps text in three stacked layers of TreeNode lists. Each node above the bottom covers an
 * inclusive index range of nodes in the layer below. replaceLast replaces middle-layer nodes
 * before the middle cursor, and updateRange deletes a middle range together with the matching
 * nodes of the other layers. updateTree then refits the ranges and texts of every layer above the
 * changed one. cursors holds one position per layer, which setCursor keeps in step by mapping
 * through node ranges.
 */
package com.android.inputmethod.latin.suggest.tree;

import com.android.inputmethod.latin.BaseSettings;

import java.util.ArrayList;

public final class SuggestionTree extends BaseSettings {
    final static class Layer {
        public final static int LEVEL_1 = 1;
        public final static int LEVEL_2 = 2;
        public final static int LEVEL_3 = 3;
        private final static int[] VALUES = {LEVEL_1, LEVEL_2, LEVEL_3};

        protected Layer() {
        }
    }

    private final StringBuilder buffer = new StringBuilder();
    private int state = Layer.LEVEL_1;
    private final StringBuilder tempBuffer = new StringBuilder();


    boolean dirty = false;
    public boolean valid;
    public final ArrayList<TreeNode>[] layers = new ArrayList[3];

    // 0表示最底层的位置，1表示中间层的位置，2表示最顶层的位置
    public int[] cursors = new int[3];

    public SuggestionTree() {
        super();

        for (int i = 0; i < 3; i++) {
            this.layers[i] = new ArrayList();
            this.cursors[i] = 0;
        }

        this.valid = false;
    }

    /**
     * Reads only the middle layer. A negative index selects its last node, and any other index
     * outside the list gives null.
     */
    public final TreeNode getWord(int idx) {     // 0 based
        try {
            final ArrayList<TreeNode> layer = layers[1];
            TreeNode node;
            if (idx < 0) {
                idx = layer.size() -1;
            }
            if (idx < layer.size() && idx >= 0) {
                node = layer.get(idx);
            } else {
                node = null;
            }

            return node;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Stops at the layer's end, and start greater than end gives "". A bad layer number or a
     * negative start is caught and gives null.
     */
    public final String getText(int layer, int start, int end) {
        try {
            StringBuilder builder = new StringBuilder();
            ArrayList<TreeNode> nodes = layers[layer];
            int size = nodes.size();
            while(start <= end && start < size) {
                builder.append(nodes.get(start).text);
                ++start;
            }

            return builder.toString();
        } catch (Exception e) {
            return null;
        }
    }

    public final String getFullText(int layer) {
        int lastIndex = this.layers[layer].size() - 1;
        return this.getText(layer, 0, lastIndex);
    }


    /**
     * Pushes a change in layer level up to the top, one layer per loop pass. replaceNodes passes
     * the new node count as removedNodesCount and the replaced count as insertedNodesCount. So
     * endIndex ends the new span, newEndIndex ends the old span, and delta is the net growth. Each
     * pass resets these values in the same sense for the next layer.
     */
    public final void updateTree(int level, int start, int removedNodesCount, int insertedNodesCount) {
        while(level < 2) {

            this.state = Layer.LEVEL_1;
            int nextLevel = level + 1;
            ArrayList<TreeNode> nextLayer = layers[nextLevel];
            TreeNode node;
            if (nextLayer.size() > 0) {
                // delta for removed nodes and inserted nodes, used when need to shift items in next nodes
                int delta;

                int endIndex = removedNodesCount == 0 ? 0 : removedNodesCount - 1;
                endIndex += start;

                int newEndIndex = insertedNodesCount == 0 ? 0 : insertedNodesCount - 1;
                newEndIndex += start;

                delta = removedNodesCount - insertedNodesCount;

                int firstAffectedIndex = -1;
                int lastAffectedIndex = -1;
                node = nextLayer.get(nextLayer.size() - 1);
                // When the change starts past the last node's range, as on an append, the last
                // node grows to endIndex and becomes the one-node change for the layer above.
                if (node.end < start) {
                    // the change lies after the last node, so only that node is extended
                    node.end = endIndex;
                    node.text = getText(level, node.start, node.end);
                    start = nextLayer.size() - 1;

                    removedNodesCount = 1;
                    insertedNodesCount = 1;
                    level = nextLevel;
                    continue;
                } else {
                    // Finds the run of nodes touching the old span. Example: after index 4 of
                    // layer 0 is replaced by three nodes, updateTree(0, 4, 3, 1) gives endIndex 6,
                    // newEndIndex 4 and delta 2. With middle nodes 0..1 and 2..4, the node 2..4
                    // ends the scan as both first and last affected.
                    for(int i = 0; i < nextLayer.size(); i++) {
                        node = nextLayer.get(i);

                        if (node.start <= start) {
                            // updated happened inside one node
                            if (insertedNodesCount == 0 && node.start == start) {
                                firstAffectedIndex = i - 1;
                                lastAffectedIndex = i - 1;
                                break;
                            }

                            if (node.end >= newEndIndex) {
                                firstAffectedIndex = i;
                                lastAffectedIndex = i;
                                break;
                            } else {
                                // update happened across more than one node
                                firstAffectedIndex = i;
                                lastAffectedIndex = i;
                            }
                        } else /* updated happened before node.start */{
                            // update across nodes but it's end doesn't contain last node
                            if (node.end <= newEndIndex) {
                                // check if it's the first covered node
                                if (firstAffectedIndex < 0) {
                                    firstAffectedIndex = i;
                                }
                                lastAffectedIndex = i;
                            } else {
                                // the node reaches past the change, so this is the last affected one
                                lastAffectedIndex = i;
                                break;
                            }
                        }
                    }

                    // merge the affected nodes and adjust the following ones
                    if (firstAffectedIndex >=0) {
                        node = nextLayer.get(firstAffectedIndex);

                        int oldEnd = node.end;

                        // Nodes after the first affected one are removed. Removal is always at
                        // firstAffectedIndex + 1, so later indices slide down.
                        for(int i = firstAffectedIndex + 1; i <= lastAffectedIndex; i ++) {
                            TreeNode merged = nextLayer.get(firstAffectedIndex + 1);

                            if (oldEnd < merged.end) {
                                oldEnd = merged.end;
                            }
                            nextLayer.remove(firstAffectedIndex + 1);
                        }
                        // The merged node keeps its largest old end shifted by delta, unless the
                        // new span reaches further. In the example, oldEnd 4 is below endIndex 6,
                        // so the node becomes 2..6.
                        if (oldEnd >= endIndex) {
                            node.end = oldEnd + delta;
                        } else {
                            node.end = endIndex;
                        }
                        node.text = getText(level, node.start, node.end);
                        // shift items
                        for(int i = firstAffectedIndex + 1; i < nextLayer.size(); i++) {
                            //adjust start and end
                            node = nextLayer.get(i);
                            node.start += delta;
                            node.end += delta;
                        }

                        insertedNodesCount = lastAffectedIndex - firstAffectedIndex + 1;

                        level = nextLevel;
                        start = firstAffectedIndex;

                        removedNodesCount = 1;
                        continue;
                    } else {
                        // it's an insert
                        String text = getText(level, start, endIndex);
                        nextLayer.add(0, new TreeNode(text, start, endIndex));
                        for(int i = 1; i < nextLayer.size(); i++) {
                            //adjust start and end
                            node = nextLayer.get(i);
                            node.start += delta;
                            node.end += delta;
                        }
                    }
                }
            } else {

                // An empty layer above gets one node spanning the whole current layer.
                nextLayer.add(new TreeNode(getFullText(level), 0, layers[level].size() - 1));
            }
            removedNodesCount = 1;
            level = nextLevel;
            start = 0;
            insertedNodesCount = 0;
        }

    }

    /**
     *
     * @param level     which layer to be modified
     * @param nodes     new nodes
     * @param start     position
     * @param end       position
     */
    private void replaceNodes(int level, TreeNode[] nodes, int start, int end) {
        ArrayList<TreeNode> layer = layers[level];
        // A start or end below 0 or above the size falls back to the last index. A start equal to
        // the size is kept, which is how nodes are appended.
        if (start < 0 || start > layer.size()) {
            start = layer.size() - 1;
        }
        if (end < 0 || end > layer.size()) {
            end = layer.size() - 1;
        }

        // remove range of nodes
        for(int i = start; i <= end; i++) {
            // Each pass removes at start, since later nodes slide down. When end is start - 1,
            // nothing is removed and the call only inserts.
            layer.remove(start);
        }

        for(int i = nodes.length - 1; i >= 0; i--) {
            layer.add(start, nodes[i]);
        }

        updateTree(level, start, nodes.length, end - start + 1);
    }

    /**
     *
     * @param nodes     the nodes to be appended
     * @param count     how many nodes to be removed
     */
    public final void replaceLast(TreeNode[] nodes, int count) {
        // The count nodes just before the middle cursor are replaced. With cursor 5 and count 2,
        // indices 3..4 give way to the new nodes, and the cursor moves to 3 plus their number.
        int end = this.cursors[1];
        int start = end - count;
        end--;
        replaceNodes(1, nodes, start, end);
        end = start + nodes.length;
        setCursor(1, end);
    }

    /**
     * Delete the selected range
     *
     * @param start     word index
     * @param end       word index
     */
    public final void updateRange(int start, int end) {
        if (start == 0 && end == (cursors[1] - 1))  {
            // delete all, so reset the valid flag too
            this.valid = false;
        }
        int starts[] = {-1,-1,-1};
        int ends[] = {-1,-1,-1};
        ArrayList<TreeNode> layer = layers[1];

        starts[1] = start;
        ends[1] = end;
        int lastSeqPos = layer.size() - 1;

        // Layer 0's range comes from the middle nodes' start and end, with both indices clamped to
        // the last middle node.
        starts[0] = layer.get(start < lastSeqPos ? start : lastSeqPos).start;
        ends[0] = layer.get(end < lastSeqPos ? end : lastSeqPos).end;

        int deletedCount = end - start + 1;
        // Layers 0 and 1 already have ranges, so each is removed directly, with deletedCount
        // subtracted from the nodes after it. deletedCount then becomes that layer's removal
        // count, so layer 1 shifts by the number of layer-0 nodes removed.
        for(int i = 0; i < 3; i++) {
            // Only layer 2 lacks a range here. It is found from the top nodes whose start or end
            // falls in the middle range, or from one node enclosing that range, and the scan stops
            // at a node starting past it.
            if (starts[i] < 0) {
                layer = layers[i];
                int actualStart = -1;
                int actualEnd = -1;
                int j;
                for(j = 0; j < layer.size(); j++) {
                    TreeNode node = layer.get(j);
                    boolean found = false;
                    int prevLayer = i-1;
                    if (node.start >= starts[prevLayer] && node.start <= ends[prevLayer]
                            || node.end >= starts[prevLayer] && node.end <= ends[prevLayer]) {
                        if (starts[i] < 0) {
                            // first found
                            actualStart = node.start;
                            starts[i] = j;
                        }
                        found = true;
                    }

                    if (!found && node.start <= starts[prevLayer] && node.end >= ends[prevLayer]) {
                        actualStart = node.start;
                        actualEnd = node.end;

                        starts[i] = j;
                        ends[i] = j;
                        break;
                    } else if (!found && node.start > ends[prevLayer]) {
                        break;
                    } else if (found) {
                        // found it, and we'll continue to find the end index
                        ends[i] = j;
                        actualEnd = node.end;
                    }
                }
                // the covering nodes do not match the lower range exactly, so rebuild them as one node
                if (actualStart != starts[i-1] || actualEnd != ends[i-1]) {

                    // remove all but the first covering node
                    removeNodes(i, starts[i] + 1, ends[i], deletedCount);
                    // The rebuilt node keeps the first covering start and ends at its old end less
                    // the middle nodes removed. Its text is the whole middle layer's text.
                    int newEnd = actualEnd - deletedCount;
                    String text = getFullText(i - 1);
                    replaceNodes(i, new TreeNode[]{
                            new TreeNode(text, actualStart, newEnd)
                    }, starts[i], starts[i]);
                    return;
                }
            }

            removeNodes(i, starts[i], ends[i], deletedCount);
            deletedCount = ends[i] - starts[i] + 1;
        }
    }

    /**
     * Subtracts offsetAdjusted from the ranges of nodes after end, then removes start..end
     * inclusive. A removal past the layer's end throws; the exception is printed and ignored.
     */
    private void removeNodes(int level, int start, int end, int offsetAdjusted) {
        ArrayList<TreeNode> layer = layers[level];
        // shift start and end based on the above layers' adjustment
        if (offsetAdjusted != 0) {
            // shift all nodes until the end of layer
            for(int i = end + 1; i < layer.size(); i++) {
                TreeNode node = layer.get(i);
                node.start -= offsetAdjusted;
                node.end -= offsetAdjusted;
            }
        }

        for(int i = start; i <= end; i++) {
            try {
                layer.remove(start);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the index in layer + 1 of the first node whose range contains index, the layer's
     * size if none does, and 0 at once for index 0. With middle nodes 0..1 and 2..4,
     * findIndexOf(0, 3) is 1 and findIndexOf(0, 7) is 2.
     */
    private int findIndexOf(int layer, int index) {
        if (index == 0) {
            return 0;
        }
        int idx = 0;
        layer++;
        ArrayList<TreeNode> nodes = layers[layer];
        for(idx = 0; idx < nodes.size(); idx++) {
            TreeNode node = nodes.get(idx);
            if (node.start <= index && index <= node.end) {
                break;
            }
        }

        return idx;
    }

    /**
     * Clamps index to 0..size of the given layer, sets that layer's cursor, derives the other two,
     * and returns the clamped index.
     */
    public final int setCursor(int layer, int index) {
        if (index > layers[layer].size()) {
            index = layers[layer].size();
        }
        if (index < 0) {
            index = 0;
        }

        if (layer == 0) {
            this.cursors[0] = index;

            this.cursors[1] = findIndexOf(0, index);
            this.cursors[2] = findIndexOf(1, this.cursors[1]);
        } else if (layer == 1) {
            this.cursors[2] = findIndexOf(1, index);
            this.cursors[1] = index;
            // With middle nodes 0..1 and 2..4, setCursor(1, 1) puts the bottom cursor at 2, one
            // past the previous node's end.
            this.cursors[0] = (index > 0)?(this.layers[1].get(index - 1).end + 1):0;
        } else {
            this.cursors[2] = index;
            // The middle cursor is one past the previous top node's end. The bottom cursor is one
            // past the middle node before that, clamped to the last middle node, and any failure
            // sets it to 0.
            this.cursors[1] = index > 0 ? this.layers[2].get(index - 1).end + 1 : 0;
            int start = this.cursors[1] - 1;
            // clamp to the last node of layer 1
            start = (layers[1].size() > start) ? start : layers[1].size() - 1;
            try {
                if (start < 0) {
                    start = 0;
                }
                this.cursors[0] = (this.cursors[1] > 0) ? (this.layers[1].get(start).end + 1) : 0;
            } catch (Exception e) {
                this.cursors[0] = 0;
            }
        }
        return index;
    }


    public final int layerSize(int layer) {
        return this.layers[layer].size();
    }
}
