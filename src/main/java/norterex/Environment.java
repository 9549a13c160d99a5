package norterex;

/**
 * Tells what kind of environment the program runs in.
 */
public final class Environment {

	private Environment() {
	}

	/**
	 * True when the system property {@code norterex.development} is "true".
	 */
	public static boolean isDevelopment() {
		return Boolean.parseBoolean(System.getProperty("norterex.development"));
	}
}
