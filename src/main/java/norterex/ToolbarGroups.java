package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The names of toolbar groups.
 */
public final class ToolbarGroups {
	private ToolbarGroups() {
	}

	/**
	 * The group of items shown in debug mode only.
	 */
	@NotNull
	public static String getDebugGroup() {
		return "debug";
	}
}
