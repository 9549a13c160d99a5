package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Gives the id a commit is shown under.
 */
interface ShaResolver {
	@NotNull
	ShaSource resolve(@NotNull ShaSource sha);
}
