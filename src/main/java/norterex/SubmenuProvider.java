package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Fills the named submenus of a menu when they are shown.
 */
public interface SubmenuProvider {
	/**
	 * Adds the items of the named submenu; false when this provider has no such submenu.
	 */
	boolean fill(@NotNull String name, @NotNull MenuItems items);
}
