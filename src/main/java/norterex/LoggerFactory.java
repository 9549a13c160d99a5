package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Creates the project's {@link Logger}s (not slf4j's).
 */
public final class LoggerFactory {

	private LoggerFactory() {
	}

	@NotNull
	public static Logger getLogger(@NotNull String name) {
		return new Logger(java.util.logging.Logger.getLogger(name));
	}
}
