package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Lays out the children of a composite in a grid of explicitly declared columns and rows: each
 * control is put into a cell by (row, column), optionally spanning several. Columns are sized to
 * their content, fixed, or take the remaining width ({@link #fillColumn()}); rows are sized to
 * their content or take the remaining height ({@link #addFillRow()}; without one, the last row
 * does). {@link #of} installs the grid as the composite's layout; a grid made with the constructor
 * is placed as a cell of another grid of the same composite.
 * <p>
 * The four booleans of the longer {@code add} variants anchor the control to the left, top,
 * right and bottom edge of its cell: anchored to both opposite edges it fills the cell in that
 * direction, to one it keeps its preferred size at that edge, to none it is centered. The short
 * variants anchor to all four edges.
 */
public final class GridBuilder {
    private static final int CONTENT = 0;
    private static final int FILL = 1;
    private static final int FIXED = 2;

    private final Composite parent;
    /** Per column/row: kind, and the pixel size of fixed ones. */
    private final List<int[]> columns = new ArrayList<>();
    private final List<int[]> rows = new ArrayList<>();
    private final List<Cell> cells = new ArrayList<>();
    private int currentRow;
    private boolean lastColumnAdded;
    private int marginWidth;
    private int marginHeight;

    /**
     * Creates a grid for children of parent without installing it as the parent's layout; add it
     * to another grid of the same parent with {@link #add(GridBuilder, int, int, int, int, boolean,
     * boolean, boolean, boolean)}.
     */
    public GridBuilder(@NotNull Composite parent) {
        this.parent = parent;
        this.rows.add(new int[]{CONTENT, 0});
        this.marginWidth = this.marginHeight = spacing();
    }

    /**
     * @return a new grid installed as the parent's layout
     */
    @NotNull
    public static GridBuilder of(@NotNull Composite parent) {
        final GridBuilder builder = new GridBuilder(parent);
        parent.setLayout(new GridBuilderLayout(builder));
        return builder;
    }

    // ----- columns -----

    /**
     * Adds a column as wide as its widest control.
     *
     * @return the new column's index
     */
    public int addColumn() {
        return addColumn(CONTENT, 0);
    }

    /**
     * Adds a column that takes the width left over by the other columns.
     *
     * @return the new column's index
     */
    public int fillColumn() {
        return addColumn(FILL, 0);
    }

    /**
     * Adds the final column of the grid, sized to its content; no column may follow it.
     *
     * @return the new column's index
     */
    public int lastColumn() {
        final int index = addColumn(CONTENT, 0);
        lastColumnAdded = true;
        return index;
    }

    /**
     * Adds a column of the given width (in points, scaled here); a control placed in it alone
     * (no span) widens it if needed.
     *
     * @return the new column's index
     */
    public int addFixedColumn(int width) {
        return addColumn(FIXED, width * DpiScale.getScaleFactor(parent));
    }

    /**
     * Adds an empty column as wide as the theme's spacing, to separate two columns.
     */
    public int addSpacingColumn() {
        return addColumn(FIXED, spacing());
    }

    /**
     * Adds an empty column of half the theme's spacing, a small gap between related controls.
     */
    public int addGapColumn() {
        return addColumn(FIXED, Math.max(1, spacing() / 2));
    }

    // ----- rows -----

    /**
     * Adds a row sized to its tallest control and makes it the current row.
     *
     * @return the new row's index
     */
    public int addRow() {
        rows.add(new int[]{CONTENT, 0});
        currentRow = rows.size() - 1;
        return currentRow;
    }

    /**
     * Adds a row that takes the height left over by the other rows and makes it the current row.
     *
     * @return the new row's index
     */
    public int addFillRow() {
        rows.add(new int[]{FILL, 0});
        currentRow = rows.size() - 1;
        return currentRow;
    }

    /**
     * @return the row most recently added (0 before any was added)
     */
    public int getCurrentRow() {
        return currentRow;
    }

    /**
     * @return the index of the last row
     */
    public int getLastRow() {
        return rows.size() - 1;
    }

    /**
     * Removes the margins around the grid.
     */
    public void clearMargins() {
        marginWidth = 0;
        marginHeight = 0;
    }

    // ----- cells -----

    public void add(@NotNull Control control, int row, int column) {
        add(control, row, column, 1, 1, true, true, true, true);
    }

    public void add(@NotNull Control control, int row, int column, int rowSpan, int columnSpan) {
        add(control, row, column, rowSpan, columnSpan, true, true, true, true);
    }

    public void add(@NotNull Control control, int row, int column, boolean left, boolean top, boolean right, boolean bottom) {
        add(control, row, column, 1, 1, left, top, right, bottom);
    }

    public void add(@NotNull Control control, int row, int column, int rowSpan, int columnSpan,
                    boolean left, boolean top, boolean right, boolean bottom) {
        Assertions.assertTrue(control.getParent() == parent, "control is not a child of the grid's composite");
        addCell(new Cell(control, null, row, column, rowSpan, columnSpan, left, top, right, bottom));
    }

    /**
     * Places another grid of the same composite into a cell of this one.
     */
    public void add(@NotNull GridBuilder grid, int row, int column, int rowSpan, int columnSpan,
                    boolean left, boolean top, boolean right, boolean bottom) {
        Assertions.assertTrue(grid != this && grid.parent == parent, "grid must be another grid of the same composite");
        addCell(new Cell(null, grid, row, column, rowSpan, columnSpan, left, top, right, bottom));
    }

    private void addCell(@NotNull Cell cell) {
        Assertions.assertTrue(cell.row >= 0 && cell.column >= 0 && cell.rowSpan >= 1 && cell.columnSpan >= 1,
                "invalid cell " + cell.row + "/" + cell.column);
        while (rows.size() < cell.row + cell.rowSpan) {
            rows.add(new int[]{CONTENT, 0});
        }
        while (columns.size() < cell.column + cell.columnSpan) {
            addColumn(CONTENT, 0);
        }
        cells.add(cell);
    }

    private int addColumn(int kind, int size) {
        Assertions.assertTrue(!lastColumnAdded, "no column may follow lastColumn()");
        columns.add(new int[]{kind, size});
        return columns.size() - 1;
    }

    private int spacing() {
        return Theme.get().getSpacing() * DpiScale.getScaleFactor(parent);
    }

    // ----- layout -----

    /**
     * @return the grid's size including margins; a hint (or SWT.DEFAULT) fixes that coordinate
     */
    @NotNull
    Point computeSize(int wHint, int hHint, boolean flush) {
        final int[] widths = columnWidths(wHint == SWT.DEFAULT ? SWT.DEFAULT : wHint - 2 * marginWidth, flush);
        final int[] heights = rowHeights(widths, SWT.DEFAULT, flush);
        return new Point(wHint != SWT.DEFAULT ? wHint : sum(widths, 0, widths.length) + 2 * marginWidth,
                hHint != SWT.DEFAULT ? hHint : sum(heights, 0, heights.length) + 2 * marginHeight);
    }

    void layout(@NotNull Rectangle area, boolean flush) {
        final int[] widths = columnWidths(Math.max(0, area.width - 2 * marginWidth), flush);
        final int[] heights = rowHeights(widths, Math.max(0, area.height - 2 * marginHeight), flush);
        for (Cell cell : cells) {
            if (cell.control != null && cell.control.isDisposed()) {
                continue;
            }
            final int cellX = area.x + marginWidth + sum(widths, 0, cell.column);
            final int cellY = area.y + marginHeight + sum(heights, 0, cell.row);
            final int cellWidth = sum(widths, cell.column, cell.column + cell.columnSpan);
            final int cellHeight = sum(heights, cell.row, cell.row + cell.rowSpan);

            final boolean fillX = cell.left && cell.right;
            final boolean fillY = cell.top && cell.bottom;
            int width = cellWidth;
            int height = cellHeight;
            if (!fillX || !fillY) {
                final Point size = measure(cell, fillX ? cellWidth : SWT.DEFAULT, flush);
                width = fillX ? cellWidth : Math.min(size.x, cellWidth);
                height = fillY ? cellHeight : Math.min(size.y, cellHeight);
            }
            final int x = align(cellX, cellWidth, width, cell.left, cell.right);
            final int y = align(cellY, cellHeight, height, cell.top, cell.bottom);
            if (cell.control != null) {
                cell.control.setBounds(x, y, width, height);
            } else {
                cell.grid.layout(new Rectangle(x, y, width, height), flush);
            }
        }
    }

    private static int align(int start, int cellSize, int size, boolean startEdge, boolean endEdge) {
        if (startEdge || cellSize <= size) {
            return start;
        }
        return endEdge ? start + cellSize - size : start + (cellSize - size) / 2;
    }

    /**
     * @param available the width for the columns (without margins), SWT.DEFAULT for their
     *                  preferred widths
     */
    private int[] columnWidths(int available, boolean flush) {
        final int[] widths = new int[columns.size()];
        for (int i = 0; i < widths.length; i++) {
            widths[i] = columns.get(i)[0] == FIXED ? columns.get(i)[1] : 0;
        }
        // Single cells first, then spanning ones take what their columns still lack.
        for (int pass = 0; pass < 2; pass++) {
            for (Cell cell : cells) {
                if ((cell.columnSpan == 1) != (pass == 0) || isGone(cell)) {
                    continue;
                }
                final int width = measure(cell, SWT.DEFAULT, flush).x;
                final int missing = width - sum(widths, cell.column, cell.column + cell.columnSpan);
                if (missing > 0) {
                    final int target = growTarget(columns, cell.column, cell.columnSpan);
                    if (target >= 0) {
                        widths[target] += missing;
                    }
                }
            }
        }
        if (available != SWT.DEFAULT) {
            distribute(widths, columns, available - sum(widths, 0, widths.length), false);
        }
        return widths;
    }

    /**
     * @param available the height for the rows (without margins), SWT.DEFAULT for their
     *                  preferred heights
     */
    private int[] rowHeights(int[] widths, int available, boolean flush) {
        final int[] heights = new int[rows.size()];
        for (int pass = 0; pass < 2; pass++) {
            for (Cell cell : cells) {
                if ((cell.rowSpan == 1) != (pass == 0) || isGone(cell)) {
                    continue;
                }
                final int cellWidth = sum(widths, cell.column, cell.column + cell.columnSpan);
                final int height = measure(cell, cell.left && cell.right ? cellWidth : SWT.DEFAULT, flush).y;
                final int missing = height - sum(heights, cell.row, cell.row + cell.rowSpan);
                if (missing > 0) {
                    final int target = growTarget(rows, cell.row, cell.rowSpan);
                    if (target >= 0) {
                        heights[target] += missing;
                    }
                }
            }
        }
        if (available != SWT.DEFAULT) {
            distribute(heights, rows, available - sum(heights, 0, heights.length), true);
        }
        return heights;
    }

    /**
     * @return the line of the span that grows for a spanning cell: its last fill line, else its
     * last content line, -1 if all are fixed
     */
    private static int growTarget(List<int[]> lines, int start, int span) {
        // A fixed column's width is a minimum: a control placed in it alone widens it.
        if (span == 1) {
            return start;
        }
        int content = -1;
        for (int i = start + span - 1; i >= start; i--) {
            if (lines.get(i)[0] == FILL) {
                return i;
            }
            if (content < 0 && lines.get(i)[0] == CONTENT) {
                content = i;
            }
        }
        return content;
    }

    /**
     * Gives extra (or takes missing) space to the fill lines, evenly; without fill lines to the
     * last line if lastFills, otherwise the space stays unused (or the grid is clipped).
     */
    private static void distribute(int[] sizes, List<int[]> lines, int extra, boolean lastFills) {
        if (extra == 0 || sizes.length == 0) {
            return;
        }
        final List<Integer> fill = new ArrayList<>();
        for (int i = 0; i < sizes.length; i++) {
            if (lines.get(i)[0] == FILL) {
                fill.add(i);
            }
        }
        if (fill.isEmpty()) {
            if (!lastFills) {
                return;
            }
            fill.add(sizes.length - 1);
        }
        int remaining = extra;
        for (int n = 0; n < fill.size(); n++) {
            final int index = fill.get(n);
            final int share = n == fill.size() - 1 ? remaining : extra / fill.size();
            final int newSize = Math.max(0, sizes[index] + share);
            remaining -= newSize - sizes[index];
            sizes[index] = newSize;
        }
    }

    @NotNull
    private Point measure(@NotNull Cell cell, int wHint, boolean flush) {
        if (cell.grid != null) {
            return cell.grid.computeSize(wHint, SWT.DEFAULT, flush);
        }
        final Point hint = ControlSizes.getSizeHint(cell.control);
        return hint != null ? hint : cell.control.computeSize(wHint, SWT.DEFAULT, flush);
    }

    private static boolean isGone(@NotNull Cell cell) {
        return cell.control != null && cell.control.isDisposed();
    }

    private static int sum(int[] sizes, int from, int to) {
        int result = 0;
        for (int i = from; i < Math.min(to, sizes.length); i++) {
            result += sizes[i];
        }
        return result;
    }

    /**
     * A control or nested grid placed into the grid.
     */
    private static final class Cell {
        @Nullable
        final Control control;
        @Nullable
        final GridBuilder grid;
        final int row;
        final int column;
        final int rowSpan;
        final int columnSpan;
        final boolean left;
        final boolean top;
        final boolean right;
        final boolean bottom;

        Cell(@Nullable Control control, @Nullable GridBuilder grid, int row, int column, int rowSpan, int columnSpan,
             boolean left, boolean top, boolean right, boolean bottom) {
            this.control = control;
            this.grid = grid;
            this.row = row;
            this.column = column;
            this.rowSpan = rowSpan;
            this.columnSpan = columnSpan;
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
        }
    }

    /**
     * The SWT layout that delegates to the grid installed by {@link #of}.
     */
    private static final class GridBuilderLayout extends Layout {
        private final GridBuilder grid;

        GridBuilderLayout(GridBuilder grid) {
            this.grid = grid;
        }

        @Override
        protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache) {
            return grid.computeSize(wHint, hHint, flushCache);
        }

        @Override
        protected void layout(Composite composite, boolean flushCache) {
            grid.layout(composite.getClientArea(), flushCache);
        }
    }
}
