package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Called by {@link CommitSource#walk} for each commit, children before parents.
 */
public interface CommitProcessor {
	/**
	 * @return whether the walk should go on
	 */
	boolean process(@NotNull WalkedCommit node);
}
