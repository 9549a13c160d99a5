package norterex;

import java.util.Locale;

/**
 * Tells which operating system the program runs on, based on the os.name system property.
 */
public final class PlatformUtil {

	private static final String OS_NAME = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);

	private PlatformUtil() {
	}

	public static boolean isMacOS() {
		return OS_NAME.startsWith("mac") || OS_NAME.startsWith("darwin");
	}

	public static boolean isWindows() {
		return OS_NAME.startsWith("windows");
	}

	public static boolean isLinux() {
		return OS_NAME.startsWith("linux");
	}

	public static boolean isOs2() {
		return OS_NAME.startsWith("os/2");
	}
}
