package norterex;

import org.jetbrains.annotations.NotNull;

public interface LabelFactory2 {
	/**
	 * Implementations must never return null.
	 */
	@NotNull
	Named create(@NotNull Tracker ref, boolean allowCompact);
}
