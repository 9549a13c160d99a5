package norterex;

import java.io.IOException;
import java.io.Writer;

import org.jetbrains.annotations.NotNull;

/**
 * Writes the separator that goes between two lines, for example "\n" or "\r\n".
 */
public interface SeparatorWriter {

	void write(@NotNull Writer writer) throws IOException;
}
