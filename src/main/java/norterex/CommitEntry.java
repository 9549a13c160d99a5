package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An entry of the Log window's log: a repository, with the commit selected in it if any.
 */
public final class CommitEntry {
	private final RepositoryRoot repository;
	@Nullable
	private final ShaSource commitId;

	public CommitEntry(@NotNull RepositoryRoot repository, @Nullable ShaSource commitId) {
		this.repository = repository;
		this.commitId = commitId;
	}

	@NotNull
	public RepositoryRoot getRepository() {
		return repository;
	}

	@Nullable
	public ShaSource getCommitId() {
		return commitId;
	}
}
