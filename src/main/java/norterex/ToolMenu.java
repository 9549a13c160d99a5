package norterex;

import org.eclipse.swt.widgets.Menu;
import org.jetbrains.annotations.NotNull;

/**
 * A menu handed to the fill callbacks registered with a {@link MenuFactory}.
 */
public class ToolMenu {
    @NotNull
    private final Menu menu;

    public ToolMenu(@NotNull Menu menu) {
        this.menu = menu;
    }

    @NotNull
    public Menu getMenu() {
        return menu;
    }
}
