package norterex;

import com.miratra.norterex.MainContext;

import org.jetbrains.annotations.NotNull;

/**
 * Follows the main windows for the start of the next run: when one closes, notes whether it
 * showed local repositories and, if it was the last one, the repositories it showed, which then
 * reopen at start-up.
 */
final class WindowRegistryListener implements FrameListener {
	private final MainContext context;

	/**
	 * @param controller the opener of the windows it follows
	 */
	WindowRegistryListener(@NotNull MainFrameController controller, @NotNull MainContext context) {
		this.context = context;
	}

	@Override
	public void windowOpened(ManagedWindow window) {
	}

	@Override
	public void windowClosed(ManagedWindow window) {
		if (!(window instanceof MainFrame)) {
			return;
		}
		final MainFrame frame = (MainFrame) window;
		final RepositoryList repositories = context.getServices().getRepositories();
		repositories.setLastLocal(frame.isLocal());
		for (AppWindow other : context.getWindowRegistry().getWindowList().getWindows()) {
			if (other instanceof MainFrame && other != frame) {
				return;
			}
		}
		MainFrameController.log.debug("last main window closed: its repositories reopen at start-up");
		repositories.setOpenAtStartup(frame.getRepositories());
	}
}
