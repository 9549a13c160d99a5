package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The row a graph line being painted leads to.
 */
public interface RowPainter {
	@NotNull
	RowModel getRow();
}
