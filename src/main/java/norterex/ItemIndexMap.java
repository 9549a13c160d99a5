/*
 * Indexes a row source by tree node and row item. rebuild walks the nodes reachable from the first
 * row's node and gives each a half-open range of consecutive row indices. It also records each
 * item's absolute start and end offsets and each row's item list. Lookups return null, or
 * Integer.MIN_VALUE from the int variants, for unknown keys. resizeNode shifts the ranges of a
 * node's ancestors after the node's length changes and drops the node's own entry. setSource must
 * be called before rebuild.
 */
package norterex;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ItemIndexMap {
    // Integer.MIN_VALUE marks an index that is not known
    public static boolean isDefinedIndex(int i) {
        return i != Integer.MIN_VALUE;
    }

    /**
     * Node to first row index, paired with endIndexByNode (exclusive); the two maps are written
     * and removed together.
     */
    private final Map startIndexByNode = new HashMap();
    private final Map endIndexByNode = new HashMap();
    private final Map startOffsetByItem = new HashMap();
    private final Map endOffsetByItem = new HashMap();
    /**
     * Row index to that row's items, only for rows whose item list is non-null.
     */
    private final Map itemsByRow = new HashMap();
    private RowSource source;

    protected ItemIndexMap() {
    }

    final void setSource(@NotNull RowSource source) {
        this.source = source;
    }

    public final void rebuild() {
        this.startIndexByNode.clear();
        this.endIndexByNode.clear();
        this.startOffsetByItem.clear();
        this.endOffsetByItem.clear();
        this.itemsByRow.clear();
        Row firstRow = this.source.getRow(0);
        // A null first row leaves every map empty.
        if (firstRow == null) {
            return;
        }

        int i = 0;
        // Nodes are visited in getAllNodes order. Each claims the run of following rows that
        // belong to it, so a node with no rows at the current position gets an empty range where
        // start equals end.
        Iterator nodeIterator = firstRow.getNode().getAllNodes().iterator();

        while(nodeIterator.hasNext()) {
            TreeNode node = (TreeNode)nodeIterator.next();
            this.startIndexByNode.put(node, i);

            while(i != this.source.getRowCount()) {
                Row row = this.source.getRow(i);
                if (row.getNode() != node) {
                    break;
                }

                List items = row.getItems();
                if (items != null) {
                    this.itemsByRow.put(i, items);
                    // Item bounds are relative to the row; adding the row offset makes them
                    // absolute, so row offset 120 and item start 4 give 124.
                    int startOffset = this.source.getRowOffset(i);
                    Iterator itemIterator = items.iterator();

                    while(itemIterator.hasNext()) {
                        RowItem item = (RowItem)itemIterator.next();
                        this.startOffsetByItem.put(item, startOffset + item.getStart());
                        this.endOffsetByItem.put(item, startOffset + item.getEnd());
                    }
                }

                ++i;
            }

            // The end is exclusive: a node covering rows 3..5 stores start 3 and end 6.
            this.endIndexByNode.put(node, i);
        }

    }

    @Nullable
    public final Integer getStartIndex(@Nullable TreeNode node) {
        return (Integer)this.startIndexByNode.get(node);
    }

    public final int startOf(@Nullable TreeNode node) {
        return unboxOrInvalid(this.getStartIndex(node));
    }

    @Nullable
    public final Integer getEndIndex(@Nullable TreeNode node) {
        return (Integer)this.endIndexByNode.get(node);
    }

    public final int endOf(@Nullable TreeNode node) {
        return unboxOrInvalid(this.getEndIndex(node));
    }

    @Nullable
    public final Integer getStartOffset(@Nullable RowItem item) {
        return (Integer)this.startOffsetByItem.get(item);
    }

    public final int startOffsetOf(@Nullable RowItem item) {
        return unboxOrInvalid((Integer) this.startOffsetByItem.get(item));
    }

    @Nullable
    public final Integer getEndOffset(@Nullable RowItem item) {
        return (Integer)this.endOffsetByItem.get(item);
    }

    public final int endOffsetOf(@Nullable RowItem item) {
        return unboxOrInvalid((Integer) this.endOffsetByItem.get(item));
    }

    @Nullable
    public final List getItemsForRow(int y) {
        return (List)this.itemsByRow.get(y);
    }

    public final boolean isEmpty() {
        Assertions.assertTrue(this.startIndexByNode.size() == this.endIndexByNode.size());
        return this.startIndexByNode.isEmpty();
    }

    /**
     * Number of rows the node covers, or 0 for a null or unmapped node.
     */
    public final int lengthOf(@Nullable TreeNode node) {
        if (node == null) {
            return 0;
        } else {
            Integer startIndex = (Integer)this.startIndexByNode.get(node);
            Integer endIndex = (Integer)this.endIndexByNode.get(node);
            return startIndex != null && endIndex != null ? endIndex - startIndex : 0;
        }
    }

    @Nullable
    public final TreeNode findPreviousNode(@Nullable TreeNode node) {
        // A neighbour or parent is returned only if it is itself mapped.
        return node == null ? null : this.nodeIfMapped(node.getPrevious());
    }

    @Nullable
    public final TreeNode findParentNode(@Nullable TreeNode node) {
        return node == null ? null : this.nodeIfMapped(node.getParent());
    }

    public final boolean containsNode(@Nullable TreeNode node) {
        return this.nodeIfMapped(node) != null;
    }

    /**
     * Adds the length change to both bounds of every mapped ancestor; growing a node from 3 to 5
     * rows adds 2 to each. The node itself loses its entry.
     */
    public final void resizeNode(@NotNull TreeNode node, int newLength) {
        int delta = newLength - this.lengthOf(node);
        this.startIndexByNode.remove(node);
        this.endIndexByNode.remove(node);
        if (delta != 0) {
            for(TreeNode parent = node.getParent(); parent != null; parent = parent.getParent()) {
                Integer startIndex = (Integer)this.startIndexByNode.get(parent);
                if (startIndex != null) {
                    int start = startIndex;
                    int end = (Integer)this.endIndexByNode.get(parent);
                    this.startIndexByNode.put(parent, start + delta);
                    this.endIndexByNode.put(parent, end + delta);
                }
            }

        }
    }

    @Nullable
    private TreeNode nodeIfMapped(@Nullable TreeNode node) {
        if (node == null) {
            return null;
        } else {
            Integer startIndex = (Integer)this.startIndexByNode.get(node);
            Integer endIndex = (Integer)this.endIndexByNode.get(node);
            return startIndex != null && endIndex != null ? node : null;
        }
    }

    /**
     * Integer.MIN_VALUE stands for an absent value, as isDefinedIndex checks.
     */
    private static int unboxOrInvalid(@Nullable Integer i) {
        if (i != null) {
            return i;
        } else {
            return Integer.MIN_VALUE;
        }
    }
}
