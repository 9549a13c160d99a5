package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The program's open windows, as the opener of windows looks for one to reuse.
 */
public final class WindowRegistry {
	private final WindowList windowList;

	public WindowRegistry(@NotNull FrameManager manager) {
		this.windowList = new WindowList(manager);
	}

	@NotNull
	public WindowList getWindowList() {
		return windowList;
	}
}
