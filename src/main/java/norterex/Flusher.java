package norterex;

import java.io.Flushable;
import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * Flushes a sink, or the process-wide output streams.
 */
public final class Flusher {

	private Flusher() {
	}

	public static void flush(@NotNull Flushable sink, @NotNull FlushMode mode) throws IOException {
		sink.flush();
	}

	/**
	 * The global flush: standard output and standard error.
	 */
	public static void flush() {
		System.out.flush();
		System.err.flush();
	}
}
