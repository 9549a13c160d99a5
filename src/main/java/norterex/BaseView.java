package norterex;

import java.util.Collections;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Paints the graph cell of a Log row: the lines crossing the row in their lanes, coloured by
 * {@link #paintGraph}, and the node's dot in {@link #getNodeColor}.
 */
public abstract class BaseView {
	@NotNull
	private final DefaultGraphConfig config;
	@Nullable
	private Display display;

	protected BaseView(@NotNull DefaultGraphConfig config) {
		this.config = config;
	}

	/**
	 * Must be called before painting.
	 */
	public void setDisplay(@NotNull Display display) {
		this.display = display;
	}

	public void dispose() {
	}

	/**
	 * Sets the colour and width for the lines from the rows in {@code rowModelList} to the
	 * painter's row.
	 */
	public abstract void paintGraph(RowPainter rowPainter, List<RowModel> rowModelList, boolean rowEmpty, ColorSink sink);

	@NotNull
	public abstract Color getNodeColor(@NotNull RowModel row);

	/**
	 * The cell's background; null leaves the table's.
	 */
	@Nullable
	public Color getNodeBackground(@NotNull RowModel row, boolean selected) {
		return null;
	}

	/**
	 * Shows the rows of {@code model}.
	 */
	public abstract void setModel(Model model);

	/**
	 * The width the row's graph cell needs.
	 */
	public int getWidth(@NotNull RowModel row) {
		return row.getWidth() * config.getLaneWidth();
	}

	/**
	 * Paints the graph cell of {@code row} into {@code bounds} (from an SWT.PaintItem listener).
	 */
	public void paint(@NotNull GC gc, @NotNull Rectangle bounds, @NotNull RowModel row, boolean selected) {
		final Color background = getNodeBackground(row, selected);
		if (background != null) {
			gc.setBackground(background);
			gc.fillRectangle(bounds);
		}
		gc.setAntialias(SWT.ON);
		final int top = bounds.y;
		final int middle = bounds.y + bounds.height / 2;
		final int bottom = bounds.y + bounds.height;
		for (RowModel.Edge edge : row.edges) {
			paintGraph(() -> edge.parent, Collections.singletonList(edge.child), false, new ColorSink() {
				@Override
				public void setColor(@NotNull Color color) {
					gc.setForeground(color);
				}

				@Override
				public void setLineWidth(int width) {
					gc.setLineWidth(width);
				}
			});
			final int x = x(bounds, edge.lane);
			if (edge.child == row) {
				gc.drawLine(x(bounds, row.lane), middle, x, bottom);
			} else if (edge.parent == row) {
				gc.drawLine(x, top, x(bounds, row.lane), middle);
			} else {
				gc.drawLine(x, top, x, bottom);
			}
		}
		final int size = config.getNodeSize();
		gc.setBackground(getNodeColor(row));
		gc.fillOval(x(bounds, row.lane) - size / 2, middle - size / 2, size, size);
	}

	private int x(@NotNull Rectangle bounds, int lane) {
		return bounds.x + lane * config.getLaneWidth() + config.getLaneWidth() / 2;
	}
}
