package norterex;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;

/**
 * Takes the colour and width a graph line is painted with.
 */
public interface ColorSink {
	void setColor(@NotNull Color color);

	void setLineWidth(int width);
}
