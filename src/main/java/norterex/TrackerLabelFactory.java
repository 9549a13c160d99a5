/*
 * Builds a named label for a tracker, optionally allowing a compact form.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface TrackerLabelFactory {
	@NotNull
	Named create(@NotNull Tracker ref, boolean allowCompact);
}
