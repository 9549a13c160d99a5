package norterex;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A repository's HEAD, branch tips and stashes for a Log page; puts the working-tree row over the
 * HEAD commit, planned for a merge or bisect.
 */
final class Heads implements WorkingTreePrepender {
	@Nullable
	private final ShaSource headId;
	@NotNull
	private final Set tips;
	@NotNull
	private final Set stashes;
	@NotNull
	private final Planner planner;

	Heads(@Nullable ShaSource headId, @NotNull Set tips, @NotNull Set stashes, @NotNull Planner planner) {
		this.headId = headId;
		this.tips = tips;
		this.stashes = stashes;
		this.planner = planner;
	}

	@NotNull
	Set getTips() {
		return tips;
	}

	@NotNull
	Set getStashes() {
		return stashes;
	}

	/**
	 * Adds the working-tree row on top when the HEAD commit is among the nodes.
	 */
	@Override
	public boolean prependWorkingTree(List nodes, WorkingTreeRef workingTreeRef) {
		final Map mapping = new HashMap();
		CommitNode head = null;
		for (Object o : nodes) {
			final CommitNode node = (CommitNode) o;
			mapping.put(node.getId(), node);
			if (node.getId().equals(headId)) {
				head = node;
			}
		}
		if (head == null) {
			return false;
		}
		planner.remap(mapping);
		final PlanResult plan = planner.plan(nodes);
		final CommitNode node = CommitNode.workingTree(workingTreeRef, head, plan == null ? "Working tree" : "Working tree (" + plan.getName() + ")");
		if (plan != null && plan.isApply()) {
			planner.apply(node);
		}
		nodes.add(0, node);
		return true;
	}
}
