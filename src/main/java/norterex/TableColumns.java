package norterex;

import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.TableColumn;
import org.jetbrains.annotations.NotNull;

/**
 * The Files table's columns, and the toolbar entry that shows or hides them.
 */
public final class TableColumns {
    private final FilesLogView view;

    public TableColumns(@NotNull FilesLogView view) {
        this.view = view;
    }

    /**
     * The path, the index state and the rename source.
     */
    @NotNull
    static List<SortableColumn> create() {
        final PathSortKey noKey = new PathSortKey() {
            @Override
            public void drawCell(@NotNull FileDiff entry, @NotNull Visitor surface) {
            }

            @Override
            public Comparable sortKey(@NotNull FileDiff entry) {
                return null;
            }
        };
        return Arrays.asList(new RelativePathColumn(noKey, new ColumnSpec(300)), new IndexStateColumn(), new RenamedFromColumn());
    }

    /**
     * A check item per column; unchecking one narrows it to nothing.
     */
    void fillMenu(@NotNull Menu menu) {
        for (TableColumn column : view.filesTable.getControl().getColumns()) {
            final MenuItem item = new MenuItem(menu, SWT.CHECK);
            item.setText(column.getText());
            item.setSelection(column.getWidth() > 0);
            item.addListener(SWT.Selection, e -> {
                if (item.getSelection()) {
                    column.pack();
                } else {
                    column.setWidth(0);
                }
            });
        }
    }
}
