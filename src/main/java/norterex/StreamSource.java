package norterex;

import java.io.InputStream;

import org.jetbrains.annotations.NotNull;

/**
 * Opens a fresh stream over some content each time it is asked; the caller closes the stream.
 * Implementations may throw an IOException undeclared when the content cannot be opened.
 */
public interface StreamSource {

	@NotNull
	InputStream createStream();
}
