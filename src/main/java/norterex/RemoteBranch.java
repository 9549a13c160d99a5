package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A remote-tracking branch of the branches list.
 */
final class RemoteBranch extends BranchRef {
	RemoteBranch(@NotNull Ref ref) {
		super(ref);
	}
}
