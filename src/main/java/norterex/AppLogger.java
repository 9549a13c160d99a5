package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;

/**
 * The program's main log and what its lines and reports name the running program by: its
 * version and build (from the resource norterex/version.properties) and the id of this run.
 */
public final class AppLogger {
	private static final Logger LOG = LoggerFactory.getLogger("norterex");
	private static final String RUN_ID = UUID.randomUUID().toString().substring(0, 8);
	private static final Properties VERSION = readVersion();

	private AppLogger() {
	}

	@NotNull
	public static Logger getLogger() {
		return LOG;
	}

	/**
	 * @return the running program's version, e.g. "1.0"
	 */
	@NotNull
	public static String getVersion() {
		return VERSION.getProperty("version", "0");
	}

	/**
	 * @return the running program's build number; builds are numbered in the order they are made
	 */
	public static int getBuild() {
		try {
			return Integer.parseInt(VERSION.getProperty("build", "0").trim());
		}
		catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * @return an id telling this run of the program from others, e.g. in a status file
	 */
	@NotNull
	public static String getRunId() {
		return RUN_ID;
	}

	@NotNull
	private static Properties readVersion() {
		final Properties properties = new Properties();
		try (InputStream in = AppLogger.class.getResourceAsStream("/norterex/version.properties")) {
			if (in != null) {
				properties.load(in);
			}
		}
		catch (IOException e) {
			LOG.warn("Could not read the version: " + e.getMessage());
		}
		return properties;
	}
}
