package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A local branch's ahead/behind counts against its upstream, as the commit net computed them
 * (what the table and the branches list show).
 */
public final class BranchDivergence {
	@NotNull
	private final ShaSource branchCommit;
	@NotNull
	private final Ref branch;
	@Nullable
	private final Ref localUpstream;
	@Nullable
	private final Ref remoteUpstream;
	private final int aheadCount;
	private final int behindCount;
	@Nullable
	private final Ref previousUpstream;
	@Nullable
	private final ShaSource upstreamCommit;

	BranchDivergence(@NotNull ShaSource branchCommit, @NotNull Ref branch, @Nullable Ref localUpstream, @Nullable Ref remoteUpstream,
			int aheadCount, int behindCount, @Nullable Ref previousUpstream, @Nullable ShaSource upstreamCommit) {
		this.branchCommit = branchCommit;
		this.branch = branch;
		this.localUpstream = localUpstream;
		this.remoteUpstream = remoteUpstream;
		this.aheadCount = aheadCount;
		this.behindCount = behindCount;
		this.previousUpstream = previousUpstream;
		this.upstreamCommit = upstreamCommit;
	}

	@NotNull
	public Ref getBranch() {
		return branch;
	}

	@NotNull
	public ShaSource getBranchCommit() {
		return branchCommit;
	}

	/**
	 * Commits on the branch that its upstream does not have.
	 */
	public int getAheadCount() {
		return aheadCount;
	}

	/**
	 * Commits on the upstream that the branch does not have.
	 */
	public int getBehindCount() {
		return behindCount;
	}

	@Override
	public String toString() {
		return branch.getName() + " " + aheadCount + "/" + behindCount + " vs "
				+ (localUpstream != null ? localUpstream : remoteUpstream);
	}
}
