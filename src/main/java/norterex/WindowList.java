package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The open {@link AppWindow}s among the windows of a {@link FrameManager}, in the order they were
 * opened.
 */
public final class WindowList {
	private final FrameManager manager;

	WindowList(@NotNull FrameManager manager) {
		this.manager = manager;
	}

	@NotNull
	public List<AppWindow> getWindows() {
		final List<AppWindow> windows = new ArrayList<>();
		for (Object frame : manager.getFrames()) {
			if (frame instanceof AppWindow) {
				windows.add((AppWindow) frame);
			}
		}
		return windows;
	}

	/**
	 * The listener is told when a window opens or closes.
	 */
	public void addListener(@NotNull FrameListener listener) {
		manager.addFrameListener(listener);
	}
}
