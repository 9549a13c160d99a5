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
	 * Whether the program runs in debug mode ({@link #debugMode}).
	 */
	public static boolean isDebug() {
		return debugMode;
	}

	/**
	 * True when the system property {@code norterex.development} is "true".
	 */
	public static boolean isDevelopment() {
		return Boolean.parseBoolean(System.getProperty("norterex.development"));
	}

	/**
	 * For log lines: the object's class name and identity hash, e.g. {@code PerformTask@1b6d3586}.
	 */
	public static String describe(Object object) {
		return object == null ? "null" : object.getClass().getSimpleName() + "@" + Integer.toHexString(System.identityHashCode(object));
	}

	/**
	 * True for a released program, i.e. not a development one.
	 */
	public static boolean isRelease() {
		return !isDevelopment();
	}
}
