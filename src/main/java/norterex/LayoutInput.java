package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * What a layout starts from besides its nodes; a fresh layout starts from nothing.
 */
public final class LayoutInput {
	private static final LayoutInput EMPTY = new LayoutInput();

	private LayoutInput() {
	}

	@NotNull
	public static LayoutInput empty() {
		return EMPTY;
	}
}
