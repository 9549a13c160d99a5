package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Where a panel registers the refresh to run when what it shows changed.
 */
public interface RefreshRegistry {
	void register(@NotNull Runnable refresh);
}
