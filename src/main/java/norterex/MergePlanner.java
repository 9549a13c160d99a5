/*
 * Planner that links a node to several existing graph nodes: plan collects the nodes whose id is
 * in parentIds and returns a "merging" result only if at least two are found, and apply adds each
 * collected node as a parent of the given node unless already present. plan must run before apply,
 * which reads mergeNodes.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class MergePlanner implements Planner {
	private final List parentIds;
	private List mergeNodes;

	protected MergePlanner(@NotNull List parentIds) {
		this.parentIds = parentIds;
	}

	@Override
	public void remap(Map mapping) {
		// Unmapped ids stay as they are; mapped ones are replaced in place by the node's SHA.
		for (int i = 0; i < this.parentIds.size(); ++i) {
			final CommitNode node = (CommitNode) mapping.get(this.parentIds.get(i));
			if (node == null) {
				continue;
			}
			parentIds.set(i, node.getSha());
		}
	}

	@Nullable
	@Override
	public PlanResult plan(List graph) {
		this.mergeNodes = new ArrayList();

		for (Object o : graph) {
			final CommitNode node = (CommitNode) o;
			if (this.parentIds.contains(node.getId())) {
				this.mergeNodes.add(node);
			}
		}

		if (this.mergeNodes.size() < 2) {
			return null;
		}

		return new PlanResult("merging", true);
	}

	@Override
	public void apply(CommitNode node) {
		for (Object o : mergeNodes) {
			final CommitNode mergeNode = (CommitNode) o;
			if (!node.getParents().contains(mergeNode)) {
				node.addParent(mergeNode);
			}
		}
	}
}
