/*
 * Gives each node in a list a row index, a graph lane and a row model. Lanes are a list where each
 * slot holds the later node it waits for, or null when free. Walking the nodes in list order, a
 * node takes the slot reserved for it, or the first free slot, then reserves slots for its later
 * parents. A second pass turns the recorded child-parent pairs into edges and adds each edge to
 * every row it crosses.
 */
package norterex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Assigns lanes to ordered, linked nodes and builds their graph rows: a node takes the lane that
 * waits for it (or the first free one), its first parent continues in that lane and other parents
 * get free lanes.
 */
public final class LayoutAlgorithm {
	private LayoutAlgorithm() {
	}

	@NotNull
	public static LayoutAlgorithm create() {
		return new LayoutAlgorithm();
	}

	/**
	 * Sets each node's index, lane and {@link RowModel}.
	 */
	void assign(@NotNull List nodes) {
		// Parents that are not in the list have no index and get no edge.
		final Map<CommitNode, Integer> indexes = new HashMap<>();
		for (int i = 0; i < nodes.size(); i++) {
			indexes.put((CommitNode) nodes.get(i), i);
		}
		final List<CommitNode> lanes = new ArrayList<>();
		final List<RowModel> rows = new ArrayList<>();
		final List<Object[]> edges = new ArrayList<>();
		for (int i = 0; i < nodes.size(); i++) {
			final CommitNode node = (CommitNode) nodes.get(i);
			int lane = lanes.indexOf(node);
			if (lane < 0) {
				lane = freeLane(lanes, -1);
			}
			// A node several children point to can sit in several slots; freeing them all ends
			// those lanes at this row.
			for (int j = 0; j < lanes.size(); j++) {
				if (lanes.get(j) == node) {
					lanes.set(j, null);
				}
			}
			final RowModel row = new RowModel(node, i, lane);
			node.setIndex(i);
			node.setLane(lane);
			node.setRow(row);
			rows.add(row);
			for (Object o : node.getParents()) {
				final CommitNode parent = (CommitNode) o;
				final Integer parentIndex = indexes.get(parent);
				if (parentIndex == null) {
					continue;
				}
				// A parent earlier in the list is never reserved, so it always gets a lane
				// computed below.
				int parentLane = parentIndex > i ? lanes.indexOf(parent) : -1;
				if (parentLane < 0) {
					// The node's own slot is free here at first, so the first parent continues in
					// it. Example: node in lane 0 with later parents P1 and P2: P1 takes 0, then
					// slot 0 holds P1, so P2 gets freeLane skipping 0, such as 1.
					parentLane = lanes.get(lane) == null ? lane : freeLane(lanes, lane);
					if (parentIndex > i) {
						lanes.set(parentLane, parent);
					}
				}
				edges.add(new Object[] {row, parentIndex, parentLane});
			}
			// Measured before trimming, so it covers lanes reserved by this row.
			row.width = Math.max(lanes.size(), lane + 1);
			// Dropping trailing free slots keeps later rows from counting freed lanes as width.
			while (!lanes.isEmpty() && lanes.get(lanes.size() - 1) == null) {
				lanes.remove(lanes.size() - 1);
			}
		}
		for (Object[] e : edges) {
			final RowModel child = (RowModel) e[0];
			final RowModel parent = rows.get((Integer) e[1]);
			final RowModel.Edge edge = new RowModel.Edge(child, parent, (Integer) e[2]);
			child.rows.add(parent);
			parent.rows.add(child);
			// Rows from child to parent inclusive carry the edge, and each grows wide enough for
			// its lane.
			for (int i = Math.min(child.index, parent.index); i <= Math.max(child.index, parent.index); i++) {
				rows.get(i).edges.add(edge);
				rows.get(i).width = Math.max(rows.get(i).width, edge.lane + 1);
			}
		}
	}

	/**
	 * Returns the first free slot other than taken, else appends a free slot. Example: lanes [A,
	 * null] with taken 1 gives 2.
	 */
	private static int freeLane(@NotNull List<CommitNode> lanes, int taken) {
		for (int i = 0; i < lanes.size(); i++) {
			if (lanes.get(i) == null && i != taken) {
				return i;
			}
		}
		lanes.add(null);
		return lanes.size() - 1;
	}
}
