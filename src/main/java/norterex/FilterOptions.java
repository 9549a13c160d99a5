package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * How a Log page is loaded: its order and how many commits it takes.
 */
final class FilterOptions {
	@NotNull
	private final LayoutMode mode;
	private final int count;

	FilterOptions(@NotNull LayoutMode mode, int count) {
		this.mode = mode;
		this.count = count;
	}

	@NotNull
	LayoutMode getMode() {
		return mode;
	}

	int getCount() {
		return count;
	}
}
