package norterex;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

/**
 * Fills a "windows" submenu with the open windows of the selected repositories (those whose title
 * names one), or with all open windows when no repository is selected.
 */
public final class WindowsMenuFiller {
	public WindowsMenuFiller(@NotNull MenuItems items, @NotNull Selection selection) {
		final List<String> names = new ArrayList<>();
		for (SelectableItem item : selection.getItems()) {
			if (item instanceof RepositoryEntry) {
				names.add(((RepositoryEntry) item).getDirectory().getName());
			}
		}
		for (Shell shell : Display.getCurrent().getShells()) {
			final Object window = shell.getData(BaseWindow.WINDOW_KEY);
			if (window instanceof ManagedWindow && !shell.isDisposed() && (names.isEmpty() || namesAny(((ManagedWindow) window).getTitle(), names))) {
				items.add(new SwitchWindowItem((ManagedWindow) window, false, false));
			}
		}
	}

	private static boolean namesAny(@NotNull String title, @NotNull List<String> names) {
		for (String name : names) {
			if (title.contains(name)) {
				return true;
			}
		}
		return false;
	}
}
