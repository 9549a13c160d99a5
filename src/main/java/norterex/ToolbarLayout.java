package norterex;

import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.jetbrains.annotations.NotNull;

/**
 * The groups of a toolbar in order; a menu built from it shows each group's actions and
 * submenus, with separators between the groups.
 */
public final class ToolbarLayout {
	private final List<ToolbarNode> nodes;

	public ToolbarLayout(@NotNull List<ToolbarNode> nodes) {
		this.nodes = nodes;
	}

	public void accept(@NotNull ToolbarVisitor visitor) {
		for (ToolbarNode node : nodes) {
			visitor.visitNode(node);
		}
	}

	/**
	 * Adds to the menu the registered action of each item and a cascade for each submenu name,
	 * filled by the provider whenever it is shown. Items without an action and the debug group
	 * outside debug mode are left out.
	 */
	public void fillMenu(@NotNull Map<ToolbarItem, Item> actions, @NotNull SubmenuProvider submenus, @NotNull Menu menu) {
		for (ToolbarNode node : nodes) {
			if (!Environment.isDebug() && node.getGroup().equals(ToolbarGroups.getDebugGroup())) {
				continue;
			}
			boolean separated = menu.getItemCount() == 0;
			for (Object entry : node.getEntries()) {
				final Item action = entry instanceof ToolbarItem ? actions.get(entry) : null;
				if (entry instanceof ToolbarItem && action == null) {
					continue;
				}
				if (!separated) {
					new MenuItem(menu, SWT.SEPARATOR);
					separated = true;
				}
				if (action != null) {
					MenuBuilder.addItem(action, menu);
				} else {
					addSubmenu((String) entry, submenus, menu);
				}
			}
		}
	}

	private static void addSubmenu(@NotNull String name, @NotNull SubmenuProvider submenus, @NotNull Menu menu) {
		final MenuItem cascade = new MenuItem(menu, SWT.CASCADE);
		cascade.setText(Character.toUpperCase(name.charAt(0)) + name.substring(1));
		final Menu submenu = new Menu(cascade);
		cascade.setMenu(submenu);
		submenu.addListener(SWT.Show, event -> {
			for (MenuItem item : submenu.getItems()) {
				item.dispose();
			}
			final MenuItems items = new MenuItems();
			submenus.fill(name, items);
			for (Item item : items.getItems()) {
				MenuBuilder.addItem(item, submenu);
			}
			if (submenu.getItemCount() == 0) {
				final MenuItem empty = new MenuItem(submenu, SWT.PUSH);
				empty.setText("< Empty >");
				empty.setEnabled(false);
			}
		});
	}
}
