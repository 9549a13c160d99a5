package norterex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The file windows opened one from another, the latest on top, so that one can go back to the
 * window it was opened from.
 */
public final class BackStack {
	private final Deque<AppWindow> windows = new ArrayDeque<>();

	public synchronized void push(@NotNull AppWindow window) {
		windows.push(window);
	}

	/**
	 * The window opened before the given one, null if there is none.
	 */
	@Nullable
	public synchronized AppWindow getPrevious(@NotNull AppWindow window) {
		boolean found = false;
		for (AppWindow candidate : windows) {
			if (found) {
				return candidate;
			}
			found = candidate == window;
		}
		return null;
	}
}
