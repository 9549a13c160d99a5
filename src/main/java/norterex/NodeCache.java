package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The log of one repository as the Log window's views read it: the loaded rows, the repository
 * and the commit selected in it.
 */
public interface NodeCache {
	/**
	 * The loaded {@link CommitNode} rows in graph order.
	 */
	@NotNull
	List getNodes();

	@NotNull
	RepositoryRoot getRepository();

	@NotNull
	LoadResult getLoadResult();

	/**
	 * The repository's own entry, with no commit.
	 */
	@NotNull
	CommitEntry getEntry();

	@Nullable
	CommitEntry getSelectedCommit();
}
