package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.jetbrains.annotations.NotNull;

/**
 * Adds entries to a popup menu; the actions' dialogs are parented to the menu's window.
 * {@link #finish()} gives the actions their access keys.
 */
public final class PopupMenuBuilder
{
	private final Menu menu;
	private final DialogHost host;

	PopupMenuBuilder(@NotNull final Menu menu, @NotNull final DialogHost host)
	{
		this.menu = menu;
		this.host = host;
	}

	public void addAction(@NotNull final ToolAction action)
	{
		action.setDialogHost(host);
		MenuBuilder.addItem(action, menu);
	}

	/**
	 * Adds a link's main action; they come first.
	 */
	public void addPrimary(@NotNull final Item action)
	{
		MenuBuilder.addItem(action, menu);
	}

	/**
	 * Adds a link's further action, after a separator if the menu has other items.
	 */
	public void addSecondary(@NotNull final Item action)
	{
		if (!isEmpty() && (menu.getItem(menu.getItemCount() - 1).getStyle() & SWT.SEPARATOR) == 0)
			new MenuItem(menu, SWT.SEPARATOR);
		MenuBuilder.addItem(action, menu);
	}

	public void addDisabledText(@NotNull final String text)
	{
		final MenuItem item = new MenuItem(menu, SWT.PUSH);
		item.setText(text);
		item.setEnabled(false);
	}

	public boolean isEmpty()
	{
		return menu.getItemCount() == 0;
	}

	public void finish()
	{
		final ButtonGroup group = ButtonGroup.create();
		for (final MenuItem item : menu.getItems())
			if (item.getData() instanceof Item)
				group.add(item);
		group.update();
	}
}
