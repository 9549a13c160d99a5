package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Fills a popup menu each time it is shown and cleans up after it is hidden.
 */
public interface PopupMenuHandler
{
	/**
	 * @param spot where the popup was asked for, in display coordinates; null when it was asked
	 *             for with the keyboard
	 */
	void showMenu(@NotNull Menu menu, @Nullable Point spot);

	void onMenuHidden(@NotNull Menu menu);

	/**
	 * Gives the control a popup menu that the handler fills.
	 */
	@NotNull
	static Menu attach(@NotNull final PopupMenuHandler handler, @NotNull final Control control)
	{
		final Menu menu = new Menu(control);
		final Point[] spot = {null};
		control.addListener(SWT.MenuDetect, event -> spot[0] = event.detail == SWT.MENU_KEYBOARD ? null : new Point(event.x, event.y));
		menu.addListener(SWT.Show, event -> handler.showMenu(menu, spot[0]));
		// On GTK the menu is hidden before the chosen item's selection arrives, so the handler
		// hears of it only afterwards.
		menu.addListener(SWT.Hide, event -> UiThread.asyncExec(() -> handler.onMenuHidden(menu)));
		control.setMenu(menu);
		return menu;
	}
}
