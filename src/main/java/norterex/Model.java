package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;

/**
 * One page of the Log's rows for a repository: the shown nodes in graph order, and how the page
 * was loaded.
 */
public abstract class Model {
	@NotNull
	private final RepositoryRoot repository;
	private final boolean truncated;
	private final boolean visibleCommits;
	@NotNull
	private List nodes = Collections.emptyList();

	protected Model(@NotNull RepositoryRoot repository, @NotNull Set unseenIds, boolean firstPage, boolean truncated, boolean visibleCommits, int size) {
		this.repository = repository;
		this.truncated = truncated;
		this.visibleCommits = visibleCommits;
	}

	@NotNull
	public RepositoryRoot getRepository() {
		return repository;
	}

	/**
	 * The shown nodes of the last layout, in graph order (the rows of the table).
	 */
	@NotNull
	public List getNodes() {
		return nodes;
	}

	/**
	 * Whether more commits follow this page (the walk stopped at the page's limit).
	 */
	public boolean isTruncated() {
		return truncated;
	}

	/**
	 * A model without its commits' graph (no visible commits): merges are not laid out.
	 */
	public boolean isShallow() {
		return !visibleCommits;
	}

	/**
	 * Links each node to those of its parents that are in the list, and the children back; with
	 * {@code clear} the previous links go first.
	 */
	protected static void relink(@NotNull List nodes, boolean clear) {
		final Map byId = new HashMap();
		for (Object o : nodes) {
			final CommitNode node = (CommitNode) o;
			byId.put(node.getId(), node);
			if (clear) {
				node.resetLinks();
			}
		}
		for (Object o : nodes) {
			final CommitNode node = (CommitNode) o;
			final List parents = new ArrayList();
			for (Object id : node.parentIds) {
				final Object parent = byId.get(id);
				if (parent != null && !parents.contains(parent)) {
					parents.add(parent);
				}
			}
			node.link(parents);
		}
	}

	/**
	 * Keeps the nodes {@code visible} accepts as this model's rows, linked among themselves (laid out
	 * again if some were left out).
	 */
	protected void relink(@NotNull List nodes, @NotNull Predicate<CommitNode> visible) {
		final List shown = new ArrayList();
		for (Object o : nodes) {
			if (visible.test((CommitNode) o)) {
				shown.add(o);
			}
		}
		relink(shown, true);
		if (shown.size() != nodes.size()) {
			LayoutAlgorithm.create().assign(shown);
		}
		this.nodes = shown;
	}

	/**
	 * Gives every node its row index and lane.
	 */
	protected static void assignLanes(@NotNull List nodes) {
		LayoutAlgorithm.create().assign(nodes);
	}
}
