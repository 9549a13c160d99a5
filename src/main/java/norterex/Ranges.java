package norterex;

/**
 * Range checks on numbers.
 */
public final class Ranges {

	private Ranges() {
	}

	/**
	 * True when min &lt;= value &lt;= max; both bounds are included.
	 */
	public static boolean isInRange(long min, long value, long max) {
		return value >= min && value <= max;
	}
}
