package norterex;

import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One count of a branch against a target while the commit net walks: the commits reachable only
 * from the branch (ahead) and only from the target (behind). Equal only to itself.
 */
final class DivergenceEntry {
	@NotNull
	final Ref branch;
	@NotNull
	final ShaSource branchCommit;
	@Nullable
	final Ref targetRef;
	@Nullable
	final ShaSource targetCommit;
	/** Whether this entry gives the ahead count, and whether it gives the behind count. */
	final boolean countAhead;
	final boolean countBehind;
	/** The nodes that currently carry this entry. */
	final Set<Object> nodes = new HashSet<>();
	int aheadCount;
	int behindCount;

	DivergenceEntry(@NotNull Ref branch, @NotNull ShaSource branchCommit, @Nullable Ref targetRef, @Nullable ShaSource targetCommit,
			boolean countAhead, boolean countBehind) {
		this.branch = branch;
		this.branchCommit = branchCommit;
		this.targetRef = targetRef;
		this.targetCommit = targetCommit;
		this.countAhead = countAhead;
		this.countBehind = countBehind;
	}

	@Override
	public String toString() {
		return branch + " vs " + targetRef + ": " + aheadCount + "/" + behindCount;
	}
}
