package norterex;

import org.eclipse.swt.graphics.Image;
import org.jetbrains.annotations.NotNull;

/**
 * A grid of images of one size, such as the cells of an icon strip, picked by row and column.
 */
@FunctionalInterface
public interface ImageSource {
	@NotNull
	Image getImage(int row, int column);
}
