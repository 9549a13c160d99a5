package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Owns the Log's loaded state for its panels; null before the first load.
 */
public interface NodeCacheHolder {
	@Nullable
	NodeCache getNodeCache();
}
