package norterex;

/**
 * Tells what kind of environment the program runs in.
 */
public final class Environment {

	private Environment() {
	}

	/**
	 * True when the system property {@code norterex.debug} is "true".
	 */
	public static final boolean debugMode = Boolean.getBoolean("norterex.debug");

	/**
	 * True when the system property {@code norterex.development} is "true".
	 */
	public static boolean isDevelopment() {
		return Boolean.parseBoolean(System.getProperty("norterex.development"));
	}

	/**
	 * True for a released program, i.e. not a development one.
	 */
	public static boolean isRelease() {
		return !isDevelopment();
	}
}
