package norterex;

import java.util.function.Supplier;
import java.util.logging.Level;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The project's own small logger, delegating to java.util.logging.
 */
public final class Logger {

	@NotNull
	private final java.util.logging.Logger delegate;

	Logger(@NotNull java.util.logging.Logger delegate) {
		this.delegate = delegate;
	}

	public boolean isDebugEnabled() {
		return delegate.isLoggable(Level.FINE);
	}

	public boolean isTraceEnabled() {
		return delegate.isLoggable(Level.FINEST);
	}

	public void debug(String message) {
		delegate.fine(message);
	}

	/**
	 * Logs the message at debug level; it is only built when debug logging is on.
	 */
	public void debugLazy(@NotNull Supplier<String> message) {
		delegate.fine(message);
	}

	public void info(String message) {
		delegate.info(message);
	}

	public void trace(String message) {
		delegate.finest(message);
	}

	/**
	 * Logs the message at trace level; it is only built when trace logging is on.
	 */
	public void trace(@NotNull Supplier<String> message) {
		delegate.finest(message);
	}

	public void error(String message) {
		delegate.severe(message);
	}

	/**
	 * Short for {@link #error(String)}.
	 */
	public void e(String message) {
		error(message);
	}

	public void errorWithCause(String message, @NotNull Throwable cause) {
		delegate.log(Level.SEVERE, message, cause);
	}

	public void error(String message, @Nullable Throwable thrown) {
		delegate.log(Level.SEVERE, message, thrown);
	}

	public void warn(String message) {
		delegate.warning(message);
	}

	public void warn(String message, @Nullable Throwable thrown) {
		delegate.log(Level.WARNING, message, thrown);
	}
}
