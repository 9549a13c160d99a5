package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * The configuration of a local branch: its upstream, local or remote-tracking.
 */
public final class BranchConfig {
	@Nullable
	private final Ref upstream;

	BranchConfig(@Nullable Ref upstream) {
		this.upstream = upstream;
	}

	/**
	 * The configured upstream (branch.&lt;name&gt;.remote/merge), null if none.
	 */
	@Nullable
	public Ref getUpstream() {
		return upstream;
	}
}
