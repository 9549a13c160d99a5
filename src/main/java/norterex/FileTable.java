/*
 * Wraps an SWT table whose row i always shows element i of items, so row indices from SWT map
 * straight to list positions. setItems copies and sorts the incoming list by the current sort
 * column and rewrites every cell through refresh. It then restores the selection by equality. A
 * counter of nested updates keeps programmatic selection changes quiet, so listeners hear of them
 * only when a caller asks or when the outermost update ends. Header clicks change the sort column
 * or direction and then re-run setItems on the current list.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The Files view's table of {@link FileItem}s, one column per {@link SortableColumn}, above a
 * line that tells how many files are hidden. A click on a column header sorts by it.
 */
final class FileTable {
    /**
     * Hears of selection changes (also those made through this class) and double-clicks.
     */
    interface Listener {
        default void selectionChanged(@NotNull FileTable table) {
        }

        default void doubleClicked(@NotNull FileTable table, @NotNull FileItem item) {
        }
    }

    private final Composite container;
    private final Table table;
    private final Label hint;
    private final List<SortableColumn> columns;
    private final List<Listener> listeners = new ArrayList<>();
    /**
     * Raw list in the displayed, sorted order, and replaced wholesale by setItems; its size must
     * match the table's item count for the index lookups to hold.
     */
    private List items = Collections.emptyList();
    @Nullable
    private SortableColumn sortColumn;
    private boolean ascending = true;
    /**
     * Depth of running programmatic updates; while it is above zero, selection events from the
     * table and from select are not passed on.
     */
    private int updates;

    FileTable(@NotNull Composite parent, @NotNull List<SortableColumn> columns) {
        this.columns = columns;
        container = new Composite(parent, SWT.NONE);
        final GridLayout layout = new GridLayout();
        layout.marginWidth = layout.marginHeight = layout.verticalSpacing = 0;
        container.setLayout(layout);
        table = new Table(container, SWT.MULTI | SWT.FULL_SELECTION);
        table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        table.setHeaderVisible(true);
        for (SortableColumn column : columns) {
            final TableColumn tableColumn = new TableColumn(table, SWT.NONE);
            tableColumn.setText(column.getTitle());
            // Columns that are not ColumnBase get a fixed width of 120.
            tableColumn.setWidth(column instanceof ColumnBase ? ((ColumnBase) column).spec.width : 120);
            tableColumn.addListener(SWT.Selection, e -> {
                // A click on a new column starts ascending; a second click on the same column
                // flips the direction, so clicking a column three times gives up, down, up.
                ascending = sortColumn != column || !ascending;
                sortColumn = column;
                table.setSortColumn(tableColumn);
                table.setSortDirection(ascending ? SWT.UP : SWT.DOWN);
                final List selected = getSelectedItems();
                // Re-sorts the current items without notifying, then the explicit select, with the
                // counter at zero, tells listeners about the kept selection once.
                setItems(items, false, false);
                select(selected);
            });
        }
        hint = new Label(container, SWT.NONE);
        hint.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        table.addListener(SWT.Selection, e -> {
            if (updates == 0) {
                fireSelectionChanged();
            }
        });
        table.addListener(SWT.DefaultSelection, e -> {
            final FileItem item = getFocusedItem();
            if (item != null) {
                // Listeners are iterated over a copy, so a listener may add listeners during the
                // callback without a concurrent modification error.
                for (Listener listener : new ArrayList<>(listeners)) {
                    listener.doubleClicked(this, item);
                }
            }
        });
    }

    @NotNull
    Table getControl() {
        return table;
    }

    @NotNull
    Control getContainer() {
        return container;
    }

    boolean isDisposed() {
        return table.isDisposed();
    }

    void addListener(@NotNull Listener listener) {
        listeners.add(listener);
    }

    @NotNull
    List<SortableColumn> getColumns() {
        return columns;
    }

    /**
     * The item of the selected row that has the focus, else of the first selected row.
     */
    @Nullable
    FileItem getFocusedItem() {
        // SWT returns -1 when no row is selected, and that yields null here.
        final int index = table.getSelectionIndex();
        return index >= 0 ? (FileItem) items.get(index) : null;
    }

    @NotNull
    List getSelectedItems() {
        final List selected = new ArrayList();
        for (int index : table.getSelectionIndices()) {
            selected.add(items.get(index));
        }
        return selected;
    }

    @NotNull
    List getItems() {
        return items;
    }

    int getCount() {
        return items.size();
    }

    /**
     * Must be paired with endUpdate; calls may nest, and listeners are held back until the
     * outermost pair ends.
     */
    void beginUpdate() {
        updates++;
        table.setRedraw(false);
    }

    /**
     * Ends an update; when it left the list empty, the listeners hear that nothing is selected.
     */
    void endUpdate() {
        updates--;
        // Redraw is turned back on at every endUpdate, including nested ones.
        table.setRedraw(true);
        if (updates == 0 && items.isEmpty()) {
            fireSelectionChanged();
        }
    }

    /**
     * Shows the items, sorted by the sort column; the selection stays on the same items unless
     * deselect is set. With notify the listeners hear of the selection.
     */
    void setItems(@NotNull List newItems, boolean deselect, boolean notify) {
        // The selection is taken before items is replaced, so it can be matched by equality
        // against the new list; items missing from the new list simply drop out.
        final List selected = deselect ? Collections.emptyList() : getSelectedItems();
        // The list is copied, so sorting never reorders the caller's list.
        final List sorted = new ArrayList(newItems);
        if (sortColumn != null) {
            sorted.sort((a, b) -> sortColumn.compare(a, b, ascending));
        }
        items = sorted;
        table.setItemCount(items.size());
        refresh();
        // The counter is raised so that select stays silent, and finally lowers it again even if
        // select throws.
        updates++;
        try {
            select(selected);
        } finally {
            updates--;
        }
        if (notify) {
            fireSelectionChanged();
        }
    }

    /**
     * Writes the cells of all rows anew.
     */
    void refresh() {
        // Iterates up to items.size() on the assumption that the table already has that many rows,
        // as setItems ensures.
        for (int row = 0; row < items.size(); row++) {
            final TableItem tableItem = table.getItem(row);
            // Clears any grey set by setGreyed, so greying lasts only until the next refresh.
            tableItem.setForeground(null);
            for (int column = 0; column < columns.size(); column++) {
                final String text = columns.get(column).getText(items.get(row));
                // A column that returns null gets an empty cell.
                tableItem.setText(column, text != null ? text : "");
            }
        }
    }

    void select(@NotNull Collection selection) {
        final List<Integer> indices = new ArrayList<>();
        for (int index = 0; index < items.size(); index++) {
            // Matching uses the collection's contains, so the cost grows with the item count times
            // the size of the selection; entries that are not shown are ignored.
            if (selection.contains(items.get(index))) {
                indices.add(index);
            }
        }
        // Replaces the whole selection; an empty collection deselects every row.
        table.setSelection(indices.stream().mapToInt(Integer::intValue).toArray());
        if (updates == 0) {
            fireSelectionChanged();
        }
    }

    void select(@NotNull FileItem item) {
        select(Collections.singleton(item));
    }

    void selectFirst() {
        // items.get(0) throws on an empty list, so callers need at least one item.
        select(Collections.singleton(items.get(0)));
    }

    void ensureVisible() {
        table.showSelection();
    }

    void activate() {
        table.setFocus();
    }

    boolean isHidden() {
        return !table.getVisible();
    }

    /**
     * Hides the rows, as while they wait for a refresh.
     */
    void setHidden(boolean hidden) {
        table.setVisible(!hidden);
    }

    void setHint(@NotNull String text) {
        hint.setText(text);
        hint.requestLayout();
    }

    /**
     * Greys the rows of the given items.
     */
    void setGreyed(@NotNull Collection greyed) {
        // Greys only rows whose items are equal to entries in the collection; other rows keep
        // their current colour.
        for (int row = 0; row < items.size(); row++) {
            if (greyed.contains(items.get(row))) {
                table.getItem(row).setForeground(table.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
            }
        }
    }

    private void fireSelectionChanged() {
        for (Listener listener : new ArrayList<>(listeners)) {
            listener.selectionChanged(this);
        }
    }
}
