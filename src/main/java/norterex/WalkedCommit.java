package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A commit as a {@link CommitSource} walk hands it over: its ID, its parents' IDs, its commit time
 * and its topological index (children have higher indices than their parents).
 */
public final class WalkedCommit {
	@NotNull
	private final Sha commit;
	@NotNull
	private final Sha[] parents;
	private final long topoIndex;
	private final long time;

	WalkedCommit(@NotNull Sha commit, @NotNull Sha[] parents, long topoIndex, long time) {
		this.commit = commit;
		this.parents = parents;
		this.topoIndex = topoIndex;
		this.time = time;
	}

	@NotNull
	public Sha getCommit() {
		return commit;
	}

	/**
	 * Same as {@link #getCommit()}.
	 */
	@NotNull
	public Sha getSha() {
		return commit;
	}

	@NotNull
	public Sha[] getParents() {
		return parents.clone();
	}

	/**
	 * Same as {@link #getParents()}.
	 */
	@NotNull
	public Sha[] getParentShas() {
		return getParents();
	}

	public long getTopoIndex() {
		return topoIndex;
	}

	/**
	 * The committer time in milliseconds.
	 */
	public long getTime() {
		return time;
	}

	@Override
	public String toString() {
		return commit.name();
	}
}
