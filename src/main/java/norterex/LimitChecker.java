package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Tells a Log walk when a page is full.
 */
interface LimitChecker {
	boolean isLimitReached(@NotNull ShaSource commit, int flags);
}
