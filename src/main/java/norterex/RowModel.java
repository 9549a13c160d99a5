package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The graph cell of one row: its node's lane, the rows it is connected to and the edges that
 * cross it, as {@link LayoutAlgorithm} lays them out and {@link BaseView#paint} draws them.
 */
public final class RowModel {
	@NotNull
	private final CommitNode node;
	final int index;
	final int lane;
	/** Lanes in use at this row. */
	int width;
	final List<RowModel> rows = new ArrayList<>();
	final List<Edge> edges = new ArrayList<>();

	RowModel(@NotNull CommitNode node, int index, int lane) {
		this.node = node;
		this.index = index;
		this.lane = lane;
	}

	@NotNull
	public Object getNode() {
		return node;
	}

	/**
	 * The rows of the node's parents and children.
	 */
	@NotNull
	public List<RowModel> getRows() {
		return rows;
	}

	/**
	 * The number of lanes the row's cell needs.
	 */
	public int getWidth() {
		return width;
	}

	/**
	 * A line from a child's row to a parent's row, running in {@code lane} between them.
	 */
	static final class Edge {
		final RowModel child;
		final RowModel parent;
		final int lane;

		Edge(RowModel child, RowModel parent, int lane) {
			this.child = child;
			this.parent = parent;
			this.lane = lane;
		}
	}
}
