package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Creates the project's {@link Logger}s (not slf4j's).
 */
public final class LoggerFactory {

	private LoggerFactory() {
	}

	/**
	 * Messages below warnings are logged in debug mode only, unless java.util.logging is
	 * configured otherwise (java.util.logging.config.file).
	 */
	@NotNull
	public static Logger getLogger(@NotNull String name) {
		final java.util.logging.Logger logger = java.util.logging.Logger.getLogger(name);
		if (System.getProperty("java.util.logging.config.file") == null && !Environment.isDebug()) {
			logger.setLevel(java.util.logging.Level.WARNING);
		}
		return new Logger(logger);
	}
}
