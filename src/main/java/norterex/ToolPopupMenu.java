/*
 * Fills a popup menu with tool actions each time it is shown and disposes them again when it
 * hides. showMenu lets the subclass populate a MoveTarget, adds a disabled "No items" line if the
 * builder is still empty, then finishes it. Actions added through addItem are kept in a list,
 * which onMenuHidden disposes and empties.
 */
package norterex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Menu;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ToolPopupMenu implements PopupMenuHandler
{
	private final List<ToolAction> items;
	private final MenuContext menuContext;
	private final ToolRegistry registry;

	protected ToolPopupMenu(@NotNull final MenuContext menuContext, @NotNull final ToolRegistry registry)
	{
		items = new ArrayList<>();
		this.menuContext = menuContext;
		this.registry = registry;
	}

	@Override
	public void showMenu(@NotNull final Menu menu, @Nullable final Point spot)
	{
		final MoveTarget ctx = new MoveTarget(menu, menuContext);
		populate(ctx, spot);

		final PopupMenuBuilder target = ctx.getTarget();
		if (target.isEmpty())
		{
			target.addDisabledText("No items");
		}
		target.finish();
	}

	@Override
	public void onMenuHidden(@NotNull final Menu menu)
	{
		disposeItems();
	}

	protected abstract void populate(@NotNull final MoveTarget target, @Nullable final Point mouse);

	protected final void addToolItems(@NotNull final MoveTarget target)
	{
		for (final Tool tool : registry.getTools())
		{
			final ToolAction item = createToolItem(tool);
			// A tool is skipped when its action is null or reports it does not apply.
			if (item != null && item.isApplicable())
			{
				addItem(item, target.getTarget());
			}
		}
	}

	@Nullable
	protected abstract ToolAction createToolItem(@NotNull final Tool tool);

	protected final void addItem(final ToolAction item, final PopupMenuBuilder target)
	{
		items.add(item);

		target.addAction(item);
	}

	private void disposeItems()
	{
		final Iterator<ToolAction> it = items.iterator();
		while (it.hasNext())
		{
			final ToolAction item = it.next();
			item.dispose();
			// Removing through the iterator leaves the list empty, so the next showing starts
			// without stale actions.
			it.remove();
		}
	}
}
