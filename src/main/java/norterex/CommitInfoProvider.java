package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Gives what is known about a commit, or null if nothing is.
 */
public interface CommitInfoProvider {
	@Nullable
	CommitInfo getInfo(@NotNull ShaSource commit);
}
