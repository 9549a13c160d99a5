/*
 * A table column titled "Relative Path" over FileDiff rows, layered on a PathSortKey delegate. To
 * draw a cell, the delegate draws first and the relative path is appended after it. Sorting
 * compares the delegate's key first and the relative path second. The Object overloads cast to
 * FileDiff and forward.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class RelativePathColumn extends ColumnBase {
    private final PathSortKey delegate;

    public RelativePathColumn(@NotNull PathSortKey delegate, @NotNull ColumnSpec spec) {
        super("Relative Path", spec);
        this.delegate = delegate;
    }

    protected void drawCell(@NotNull FileDiff entry, @NotNull Visitor surface) {
        this.delegate.drawCell(entry, surface);
        surface.append(relativePath(entry));
    }

    public int compareRelative(@NotNull FileDiff entry1, @NotNull FileDiff entry2, boolean ascending) {
        // Paths are compared only when the delegate keys tie. With equal keys, "a/x" sorts before
        // "b/y". The direction is applied to the combined result, so both levels flip together.
        int result = OrdinalComparison.compare(this.delegate.sortKey(entry1), this.delegate.sortKey(entry2));
        if (result == 0) {
            result = OrdinalComparison.compare(relativePath(entry1), relativePath(entry2));
        }

        return OrdinalComparison.applyDirection(result, ascending);
    }

    @Override
    protected void drawCell(@NotNull Object value, @NotNull Visitor surface) {
        // A value that is not a FileDiff throws ClassCastException here.
        this.drawCell((FileDiff)value, surface);
    }

    @Override
    public int compare(@NotNull Object value1, @NotNull Object value2, boolean ascending) {
        return this.compareRelative((FileDiff)value1, (FileDiff)value2, ascending);
    }
}
