package norterex;

import org.eclipse.jgit.lib.PersonIdent;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevWalk;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A commit's content from its parsed JGit commit; also the {@link CommitIndex}'s entry.
 */
final class RevCommitSource implements CommitContent, CommitInfo {
	@NotNull
	private final RevCommit commit;

	/**
	 * Keeps the parsed commit in {@code cache} for later walks.
	 */
	RevCommitSource(@NotNull RevCommit commit, @Nullable StashInfo info, @NotNull CommitIndex cache, @NotNull RevWalk parentWalk) {
		this.commit = commit;
		cache.put(this);
	}

	@NotNull
	RevCommit getCommit() {
		return commit;
	}

	@NotNull
	@Override
	public PersonIdent getAuthor() {
		return commit.getAuthorIdent();
	}

	@NotNull
	@Override
	public PersonIdent getCommitter() {
		return commit.getCommitterIdent();
	}

	@NotNull
	@Override
	public String getMessage() {
		return commit.getFullMessage();
	}

	/**
	 * The commit time in seconds.
	 */
	@Override
	public int getCommitTime() {
		return commit.getCommitTime();
	}
}
