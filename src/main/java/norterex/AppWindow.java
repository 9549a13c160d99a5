package norterex;

import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

/**
 * A window of the program that {@link MainFrameController} finds among the open ones, raises or
 * parents dialogs to: the main windows and the file windows. {@link BaseWindow} provides the
 * members.
 */
public interface AppWindow {
	@NotNull
	Shell getShell();

	/**
	 * Opens the window, or activates it when it is open.
	 */
	void show();

	void setMinimized(boolean minimized);

	/**
	 * Restores the window and brings it in front of all others.
	 */
	void toFront();

	/**
	 * @return the host for dialogs about this window: its shell
	 */
	@NotNull
	default DialogHost getOwnerWindow() {
		return new DialogHost(getShell());
	}
}
