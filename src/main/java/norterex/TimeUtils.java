package norterex;

/**
 * Access to the current time, kept in one place.
 */
public final class TimeUtils {

	private TimeUtils() {
	}

	public static long currentTimeMillis() {
		return System.currentTimeMillis();
	}
}
