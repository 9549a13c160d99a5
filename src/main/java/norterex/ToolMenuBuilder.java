/*
 * Keeps a bound SWT menu's tool entries in step with the registry: bindMenu, or consume with a
 * ToolMenu, stores the menu and rebuilds it at once. Each rebuild disposes the entries an earlier
 * rebuild created, found by their "miratra.tool" data, then asks the subclass for one action per
 * tool, adds those it gets and records them as active. Items without that data stay in the menu
 * and join the new entries in one button group.
 */
package norterex;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ToolMenuBuilder implements ValueConsumer
{
	private final Set<ToolAction> activeItems;
	private final ToolRegistry registry;
	private Menu menu;

	protected ToolMenuBuilder(@NotNull final ToolRegistry registry)
	{
		activeItems = new HashSet<>();
		this.registry = registry;
	}

	public void bindMenu(@NotNull final ToolMenu context)
	{
		menu = context.getMenu();

		rebuildMenu();
	}

	public void rebuildMenu()
	{
		// Before bindMenu there is no menu, so a rebuild does nothing.
		if (menu == null)
			return;

		final ButtonGroup buttonGroup = ButtonGroup.create();

		// remove previous items
		for (int i = menu.getItemCount(); i-- > 0; )
		{
			final MenuItem menuItem = menu.getItem(i);

			final Object data = menuItem.getData("miratra.tool");
			// Tool entries carry their action, which is disposed with the item; the placeholder
			// carries the key string itself, matched here by identity with the same literal.
			if (data instanceof ToolAction)
			{
				((ToolAction) data).dispose();
				menuItem.dispose();
			} else if (data == "miratra.tool")
			{
				menuItem.dispose();
			} else
			{
				buttonGroup.add(menuItem);
			}
		}

		// create anew
		activeItems.clear();

		boolean empty = true;
		for (final Tool tool : registry.getTools())
		{
			final ToolAction item = createToolItem(tool);
			if (item == null)
				continue;

			activeItems.add(item);
			final MenuItem menuItem = MenuBuilder.addItem(item, menu);
			menuItem.setData("miratra.tool", item);
			buttonGroup.add(menuItem);
			empty = false;
		}
		buttonGroup.update();

		// When the subclass returned null for every tool, a disabled placeholder is added and
		// tagged so the next rebuild removes it.
		if (empty)
		{
			final MenuItem menuItem = new MenuItem(menu, SWT.PUSH);
			menuItem.setText("<No tool configured>");
			menuItem.setEnabled(false);
			menuItem.setData("miratra.tool", "miratra.tool");
		}
	}

	public Set<ToolAction> getActiveItems()
	{
		return Collections.unmodifiableSet(activeItems);
	}

	@Nullable
	protected abstract ToolAction createToolItem(@NotNull final Tool tool);

	@Override
	public void consume(@NotNull Object source)
	{
		// The source must be a ToolMenu; anything else throws ClassCastException.
		bindMenu((ToolMenu)source);
	}
}
