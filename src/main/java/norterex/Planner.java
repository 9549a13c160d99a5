package norterex;

import java.io.UncheckedIOException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.lib.RepositoryState;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Adapts the working-tree row to the repository's state: during a merge it gets the merged
 * commits as parents, during a bisect the commits are checked.
 */
interface Planner {
	/**
	 * Points the planner's commits at the nodes {@code mapping} gives for their ids.
	 */
	void remap(Map mapping);

	/**
	 * Looks at the page's nodes; null when there is no plan.
	 */
	@Nullable
	PlanResult plan(List graph);

	/**
	 * Applies the plan to the working-tree node.
	 */
	void apply(CommitNode node);

	/**
	 * The planner for the repository's state: merging, bisecting or neither.
	 */
	@NotNull
	static Planner of(@NotNull Repository repository) {
		try {
			final RepositoryState state = repository.getRepositoryState();
			if (state == RepositoryState.MERGING || state == RepositoryState.MERGING_RESOLVED) {
				final List ids = new ArrayList();
				ids.add(new Sha(repository.resolve("HEAD^{commit}")));
				for (ObjectId id : repository.readMergeHeads()) {
					ids.add(new Sha(id));
				}
				return new MergePlanner(ids);
			}
			if (state == RepositoryState.BISECTING) {
				return new BisectPlanner(sha -> {
					try {
						final ObjectId id = repository.resolve(sha.getSha() + "^{commit}");
						return id != null ? new Sha(id) : sha;
					} catch (IOException e) {
						throw new UncheckedIOException(e);
					}
				});
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return NoOpPlanner.INSTANCE;
	}
}
