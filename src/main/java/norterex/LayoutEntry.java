package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A node while {@link Layout} or {@link TreeLayout} orders the nodes: its parents' and children's
 * entries (links to nodes outside the ordering are left out).
 */
final class LayoutEntry {
	@NotNull
	private final CommitNode node;
	private List parents = new ArrayList();
	@Nullable
	private List children;

	LayoutEntry(@NotNull CommitNode node) {
		this.node = node;
	}

	/**
	 * Collects the entries of the linked nodes; every entry must be set on its node first.
	 */
	void prepare() {
		parents = entries(node.getParents());
		final List list = entries(node.getChildren());
		children = list.isEmpty() ? null : list;
	}

	@NotNull
	private static List entries(@NotNull List nodes) {
		final List result = new ArrayList();
		for (Object o : nodes) {
			final LayoutEntry entry = ((CommitNode) o).getEntry();
			if (entry != null) {
				result.add(entry);
			}
		}
		return result;
	}

	@NotNull
	List parents() {
		return parents;
	}

	@Nullable
	List children() {
		return children;
	}

	@NotNull
	CommitNode node() {
		return node;
	}
}
