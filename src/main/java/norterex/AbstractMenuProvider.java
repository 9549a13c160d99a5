package norterex;

import org.eclipse.swt.widgets.Menu;
import org.jetbrains.annotations.NotNull;

/**
 * Fills a window's menu from the current selection each time it is shown, and follows the
 * selection between times.
 */
public abstract class AbstractMenuProvider {
	private final int id;

	protected AbstractMenuProvider(int id) {
		this.id = id;
	}

	public final int getId() {
		return id;
	}

	/**
	 * Brings what the menu shows up to date.
	 */
	public abstract void refresh();

	public abstract void onSelectionChanged(Selection selection);

	public abstract void populateMenu(@NotNull Menu menu, Selection selection);
}
