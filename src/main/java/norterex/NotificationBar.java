package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.eclipse.swt.widgets.Shell;

/**
 * The notification area the opener of windows shows the program's notices in: the listener the
 * notices go to, and the window that got the focus last after repositories were opened in it.
 */
public final class NotificationBar {
	@Nullable
	private NotificationListener listener;
	@Nullable
	private DialogHost window;

	/**
	 * Sets the listener the notices are published to.
	 */
	public void attach(@NotNull NotificationListener listener) {
		this.listener = listener;
	}

	@Nullable
	public NotificationListener getListener() {
		return listener;
	}

	/**
	 * Moves the notification area to the window: notices show there from now on.
	 */
	public void showIn(@NotNull DialogHost window) {
		this.window = window;
	}

	/**
	 * The window the notices show in, null before any was given or once it is closed.
	 */
	@Nullable
	public Shell getShell() {
		final Shell shell = window != null ? window.getShell() : null;
		return shell != null && !shell.isDisposed() ? shell : null;
	}
}
