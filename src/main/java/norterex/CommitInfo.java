package norterex;

/**
 * What a {@link CommitInfoProvider} knows about a commit.
 */
public interface CommitInfo {
	/**
	 * The commit time in seconds: {@link CommitTimeWalker} hands newer commits on first.
	 */
	int getCommitTime();
}
