package norterex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Collects the walked commits with their parents' ids, in walk order, and asks for an
 * intermediate layout every {@link #STEP} commits.
 */
final class ParentCollector {
	static final int STEP = 1000;

	private final List commits = new ArrayList();

	/**
	 * @return whether an intermediate layout is due
	 */
	boolean collect(@NotNull CommitNode commit, @NotNull ShaSource[] parents, @NotNull ProgressMonitor progress) {
		commit.parentIds.addAll(Arrays.asList(parents));
		commits.add(commit);
		return commits.size() % STEP == 0;
	}

	@NotNull
	List getCommits() {
		return commits;
	}

	int getSize() {
		return commits.size();
	}
}
