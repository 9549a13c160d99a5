package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Finds the files of an installation (e.g. its icon) by their path relative to it.
 */
public interface ResourceFinder {
	/**
	 * @return the path, if the installation has such a file, else null
	 */
	@Nullable
	RepoPath find(@NotNull RepoPath path);
}
