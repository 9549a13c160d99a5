package norterex;

import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Lays out the shown nodes of a page: lanes and graph rows by the layout algorithm.
 */
final class GraphLayouter {
	private GraphLayouter() {
	}

	/**
	 * Returns the nodes, laid out in their order; {@code splits} are merges with hidden parents.
	 */
	@NotNull
	static List layoutNodes(@NotNull List nodes, @NotNull LayoutAlgorithm algorithm, @NotNull LayoutInput input, @NotNull Set splits) {
		algorithm.assign(nodes);
		return nodes;
	}
}
