/*
 * Precomputes, for each start commit, the set of commit ids it reaches by following parents among
 * the given nodes, with one breadth-first walk per start. The index is built once by create and
 * then only queried through isReachable; its map is not changed after create returns.
 */
package norterex;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Which of the Log's commits each of some start commits reaches through the loaded parents.
 */
final class ReachabilityIndex {
	private final Map<ShaSource, Set<ShaSource>> reachable = new HashMap<>();

	private ReachabilityIndex() {
	}

	/**
	 * @param inclusive whether a start commit reaches itself
	 */
	@NotNull
	static ReachabilityIndex create(@NotNull Set<ShaSource> starts, @NotNull Collection nodes, boolean inclusive) {
		final Map<ShaSource, CommitNode> byId = new HashMap<>();
		for (Object o : nodes) {
			// A later node with the same id replaces an earlier one in the lookup.
			byId.put(((CommitNode) o).getId(), (CommitNode) o);
		}
		final ReachabilityIndex index = new ReachabilityIndex();
		for (ShaSource start : starts) {
			final Set<ShaSource> set = new HashSet<>();
			final Deque<CommitNode> queue = new ArrayDeque<>();
			final CommitNode first = byId.get(start);
			// A start that is not among the nodes gets an empty set, so isReachable answers false
			// for it.
			if (first != null) {
				queue.add(first);
			}
			while (!queue.isEmpty()) {
				final CommitNode node = queue.remove();
				// A false result from add marks an id already seen, so a commit reached through
				// two paths, as below a merge, is expanded only once.
				if (set.add(node.getId())) {
					for (Object parent : node.getParents()) {
						queue.add((CommitNode) parent);
					}
				}
			}
			// With inclusive false the start is dropped after the walk: start A with parent B
			// gives {B} instead of {A, B}.
			if (!inclusive) {
				set.remove(start);
			}
			index.reachable.put(start, set);
		}
		return index;
	}

	boolean isReachable(@NotNull ShaSource start, @NotNull ShaSource commit) {
		final Set<ShaSource> set = reachable.get(start);
		// A start that was never passed to create has no set and reaches nothing.
		return set != null && set.contains(commit);
	}
}
