/*
 * Adds an abbreviated form to the short and full id strings.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface ShaRef extends ShaNames {
	@NotNull String getAbbreviatedSha();
}
