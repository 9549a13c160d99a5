package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What a local branch's divergence depends on: the branch and its upstream (and previous upstream)
 * with their commits; equal when all of it is, so an unchanged state needs no recount.
 */
final class BranchRefState {
	@NotNull
	final Ref branch;
	@Nullable
	final Ref upstream;
	/** Whether the upstream is configured rather than found by name. */
	final boolean upstreamConfigured;
	@Nullable
	final Ref previousUpstream;
	/** Whether the branch's commit is not reachable from remote refs. */
	final boolean branchResolved;
	@NotNull
	final ShaSource branchCommit;
	@Nullable
	final ShaSource upstreamCommit;
	@Nullable
	final ShaSource previousUpstreamCommit;

	BranchRefState(@NotNull Ref branch, @Nullable Ref upstream, boolean upstreamConfigured, @Nullable Ref previousUpstream,
			boolean branchResolved, @NotNull ShaSource branchCommit, @Nullable ShaSource upstreamCommit,
			@Nullable ShaSource previousUpstreamCommit) {
		this.branch = branch;
		this.upstream = upstream;
		this.upstreamConfigured = upstreamConfigured;
		this.previousUpstream = previousUpstream;
		this.branchResolved = branchResolved;
		this.branchCommit = branchCommit;
		this.upstreamCommit = upstreamCommit;
		this.previousUpstreamCommit = previousUpstreamCommit;
	}

	/**
	 * The upstream the branch is compared with.
	 */
	@Nullable
	Ref getTarget() {
		return upstream;
	}

	@Nullable
	ShaSource getTargetCommit() {
		return upstreamCommit;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof BranchRefState)) {
			return false;
		}
		final BranchRefState other = (BranchRefState) o;
		return branch.equals(other.branch) && Objects.equals(upstream, other.upstream)
				&& upstreamConfigured == other.upstreamConfigured && Objects.equals(previousUpstream, other.previousUpstream)
				&& branchResolved == other.branchResolved && branchCommit.equals(other.branchCommit)
				&& Objects.equals(upstreamCommit, other.upstreamCommit)
				&& Objects.equals(previousUpstreamCommit, other.previousUpstreamCommit);
	}

	@Override
	public int hashCode() {
		return Objects.hash(branch, upstream, previousUpstream, branchCommit, upstreamCommit);
	}
}
