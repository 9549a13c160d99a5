/*
 * Two text forms of a commit id: short and full.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface ShaNames {
	@NotNull String getShortSha();
	@NotNull String getFullSha();
}
