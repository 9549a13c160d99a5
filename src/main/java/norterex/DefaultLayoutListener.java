/*
 * A no-op listener: isEnabled answers false and onLayout discards the layout it is given.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Takes no intermediate layouts.
 */
final class DefaultLayoutListener implements LayoutListener {
	@Override
	public boolean isEnabled() {
		return false;
	}

	@Override
	public void onLayout(@NotNull CommitGraphLayout layout) {
	}
}
