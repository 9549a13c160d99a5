package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A local branch of the branches list, and whether HEAD is on it.
 */
final class LocalBranch extends BranchRef {
	private final boolean current;

	LocalBranch(@NotNull Ref ref, boolean current) {
		super(ref);
		this.current = current;
	}

	boolean isCurrent() {
		return current;
	}
}
