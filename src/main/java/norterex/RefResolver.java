package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Gives the revision a selected ref checks out.
 */
@FunctionalInterface
interface RefResolver {
	@NotNull
	ShaSource resolve(@NotNull RefName ref);
}
