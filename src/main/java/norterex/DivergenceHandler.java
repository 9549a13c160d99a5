package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Asked, when a feature is rebased, whether to rebase from the base's previous commit because the
 * base branch has been rewritten since the feature started.
 */
public interface DivergenceHandler {
	boolean handleDivergedBase(@NotNull Ref base);
}
