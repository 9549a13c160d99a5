package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Receives the messages a repository operation reports while it runs, one at a time.
 */
public interface MessageSink {
	void report(@NotNull String message);
}
