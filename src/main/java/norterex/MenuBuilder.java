package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Puts {@link Item}s into SWT menus: creates the menu items and keeps them in step with the
 * items' title, state and shortcut.
 */
public class MenuBuilder {
    @NotNull
    private final Menu menu;

    public MenuBuilder(@NotNull Menu menu) {
        this.menu = menu;
    }

    @NotNull
    Menu getMenu() {
        return menu;
    }

    /**
     * Appends a separator to the menu.
     */
    public void addSeparator() {
        new MenuItem(menu, SWT.SEPARATOR);
    }

    /**
     * Appends a menu item for the item; selecting it selects the item. The enabled state is
     * asked again each time the menu is shown.
     *
     * @return the new menu item, null if the item is invisible
     */
    @Nullable
    public static MenuItem addItem(@NotNull Item item, @NotNull Menu menu) {
        if (!item.isVisible()) {
            return null;
        }
        final boolean check = item.getStyle() == ItemStyle.off;
        final MenuItem menuItem = new MenuItem(menu, check ? SWT.CHECK : SWT.PUSH);
        menuItem.setData(item);
        update(item, menuItem);

        menuItem.addListener(SWT.Selection, event -> {
            if (check) {
                item.setChecked(menuItem.getSelection());
            }
            item.select();
        });

        final Runnable changeListener = () -> {
            if (!menuItem.isDisposed()) {
                update(item, menuItem);
            }
        };
        item.addChangeListener(changeListener);
        final Listener showListener = event -> {
            if (!menuItem.isDisposed()) {
                menuItem.setEnabled(item.isEnabled());
            }
        };
        menu.addListener(SWT.Show, showListener);
        menuItem.addListener(SWT.Dispose, event -> {
            item.removeChangeListener(changeListener);
            if (!menu.isDisposed()) {
                menu.removeListener(SWT.Show, showListener);
            }
        });
        return menuItem;
    }

    private static void update(@NotNull Item item, @NotNull MenuItem menuItem) {
        final Accelerator accelerator = item.getAccelerator();
        menuItem.setText(accelerator != null ? item.getTitle() + '\t' + accelerator.getText() : item.getTitle());
        menuItem.setAccelerator(accelerator != null ? accelerator.getValue() : 0);
        menuItem.setToolTipText(item.getDescription());
        menuItem.setEnabled(item.isEnabled());
        if (item.getStyle() == ItemStyle.off) {
            menuItem.setSelection(item.isChecked());
        }
    }
}
