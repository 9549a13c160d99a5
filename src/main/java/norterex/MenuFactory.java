package norterex;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Builds named submenus (e.g. "windows") whose content comes from callbacks registered under
 * that name; windows register their callbacks, the menu bar owner then creates the submenus.
 * Each callback gets the submenu as a {@link ToolMenu}.
 */
public class MenuFactory {
    private final Map<String, List<Consumer<Object>>> fillers = new LinkedHashMap<>();

    /**
     * Adds a fill callback for the submenu with the given id; several callbacks of one id fill
     * it in the order of registration.
     */
    public void register(@NotNull String id, @NotNull Consumer<Object> filler) {
        fillers.computeIfAbsent(id, key -> new ArrayList<>()).add(filler);
    }

    public boolean isRegistered(@NotNull String id) {
        return fillers.containsKey(id);
    }

    /**
     * Appends a cascade item with the given title to parent (a menu bar or menu) and fills its
     * drop-down menu with the callbacks of the id.
     *
     * @return the drop-down menu, null (and nothing added) if no callback is registered for id
     */
    @Nullable
    public Menu addSubmenu(@NotNull Menu parent, @NotNull String id, @NotNull String title) {
        if (!isRegistered(id)) {
            return null;
        }
        final MenuItem cascade = new MenuItem(parent, SWT.CASCADE);
        cascade.setText(title);
        final Menu menu = new Menu(parent.getShell(), SWT.DROP_DOWN);
        cascade.setMenu(menu);
        fill(id, menu);
        return menu;
    }

    /**
     * Runs the callbacks of the id on an existing menu.
     */
    public void fill(@NotNull String id, @NotNull Menu menu) {
        final ToolMenu toolMenu = new ToolMenu(menu);
        for (Consumer<Object> filler : fillers.getOrDefault(id, List.of())) {
            filler.accept(toolMenu);
        }
    }
}
