package norterex;

import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

/**
 * Helpers for top-level shells.
 */
public final class Shells {
	private Shells() {
	}

	/**
	 * Shows the shell restored, above all other windows, and active.
	 */
	public static void bringToTop(@NotNull Shell shell) {
		if (shell.isDisposed()) {
			return;
		}
		if (shell.getMinimized()) {
			shell.setMinimized(false);
		}
		shell.setVisible(true);
		shell.moveAbove(null);
		shell.forceActive();
	}
}
