package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The dockable pane support of the windows; while {@link #enabled}, windows show their header
 * toolbar above the content (see {@link ManagedWindow#layoutContent}).
 */
public class DockPane implements LayoutConfigurer {
    /**
     * Read once from the system property {@code gui.dockPanes} (default true).
     */
    public static boolean enabled = Settings.getBoolean("gui.dockPanes", true);

    private ToolBar toolBar;
    @Nullable
    private TreeListener treeListener;

    /**
     * A pane's header toolbar, filled by {@link #apply}.
     */
    public DockPane(@NotNull Composite parent) {
        toolBar = new ToolBar(parent, SWT.FLAT | SWT.WRAP | SWT.RIGHT);
    }

    @NotNull
    public Control getControl() {
        return toolBar;
    }

    /**
     * Fills the toolbar from the builder, after its old entries unless keep is set.
     */
    public void apply(boolean keep, @NotNull LayoutBuilder builder) {
        if (!keep) {
            for (ToolItem toolItem : toolBar.getItems()) {
                toolItem.dispose();
            }
        }
        builder.build(this);
        toolBar.pack();
    }

    /**
     * A button for the item, a toggle for a check item; it follows the item's changes.
     */
    @Override
    public void add(@NotNull Item item) {
        final ToolItem toolItem = new ToolItem(toolBar, item.getStyle() == ItemStyle.off ? SWT.CHECK : SWT.PUSH);
        final Runnable update = () -> {
            if (!toolItem.isDisposed()) {
                toolItem.setText(item.getTitle());
                toolItem.setToolTipText(item.getDescription());
                toolItem.setSelection(item.isChecked());
                toolItem.setEnabled(item.isEnabled());
            }
        };
        update.run();
        item.addChangeListener(update);
        toolItem.addListener(SWT.Dispose, e -> item.removeChangeListener(update));
        toolItem.addListener(SWT.Selection, e -> {
            item.select();
            update.run();
        });
    }

    /**
     * A separator; a tool bar can't stretch it.
     */
    @Override
    public void add(boolean stretch) {
        new ToolItem(toolBar, SWT.SEPARATOR);
    }

    /**
     * A drop-down that shows or hides each column.
     */
    @Override
    public void add(@NotNull TableColumns columns) {
        final ToolItem toolItem = new ToolItem(toolBar, SWT.DROP_DOWN);
        toolItem.setText("Columns");
        toolItem.addListener(SWT.Selection, e -> {
            final Menu menu = new Menu(toolBar.getShell(), SWT.POP_UP);
            columns.fillMenu(menu);
            final Rectangle bounds = toolItem.getBounds();
            menu.setLocation(toolBar.toDisplay(bounds.x, bounds.y + bounds.height));
            menu.setVisible(true);
        });
    }

    @Override
    public void setTreeListener(@Nullable TreeListener listener) {
        treeListener = listener;
    }
}
