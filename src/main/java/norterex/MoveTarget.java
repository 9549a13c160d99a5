package norterex;

import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.jetbrains.annotations.NotNull;

/**
 * A popup menu about to be filled anew in the window it belongs to: the items of its last showing
 * are removed, and the new ones go through {@link #getTarget()}.
 */
public final class MoveTarget
{
	private final PopupMenuBuilder target;

	public MoveTarget(@NotNull final Menu menu, @NotNull final MenuContext context)
	{
		for (final MenuItem item : menu.getItems())
			item.dispose();
		target = new PopupMenuBuilder(menu, new DialogHost(context.getShell()));
	}

	@NotNull
	public PopupMenuBuilder getTarget()
	{
		return target;
	}
}
