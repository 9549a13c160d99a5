package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Runs the work that opens a file window, e.g. behind a progress dialog ({@link Dialog#run}).
 */
public interface WindowOpenSink {
	void open(@NotNull Dialog.Job task);
}
