package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The ref the log selects after a checkout, found in the repository as it is then.
 */
@FunctionalInterface
interface SelectionAnchor {
	@NotNull
	Ref resolve(@NotNull ViewContext context);
}
