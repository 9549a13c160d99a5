package norterex;

import java.util.Collection;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A window that shows repositories and that {@link MainFrameController} opens repositories into:
 * the main window ({@code ProjectWindow}) and the {@link LogFrame}.
 */
public interface MainFrame extends RepositoryFrame, AppWindow {
	/**
	 * Whether the window shows repositories on this computer (rather than remote ones).
	 */
	boolean isLocal();

	/**
	 * The kind of window; null for one that shows no repository tab.
	 */
	@Nullable
	FrameTab getTab();

	/**
	 * The repositories the window shows.
	 */
	@NotNull
	Collection<RepositoryEntry> getRepositories();

	/**
	 * Shows the repositories too, and selects them.
	 *
	 * @param allowNonEmptyEditors whether repositories may be added while the window shows others
	 */
	void addRepositories(@NotNull Set<RepositoryEntry> repositories, boolean allowNonEmptyEditors);

	/**
	 * Whether the window is working on something, so that it takes no other repositories now.
	 */
	boolean isBusy();

	@NotNull
	default FrameState getState() {
		return isBusy() ? FrameState.BUSY : FrameState.IDLE;
	}
}
