package norterex;

/**
 * What a {@link CommitInfoProvider} knows about a commit.
 */
public interface CommitInfo {
}
