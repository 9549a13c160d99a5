package norterex;

import java.io.Flushable;

import org.jetbrains.annotations.NotNull;

/**
 * Tracks writes into a sink that is flushed once a write is done.
 */
public interface Tracker {
	@NotNull
	Flushable getSink();
}
