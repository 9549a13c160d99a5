package norterex;

/**
 * Range tests on numbers.
 */
public final class RangeCheck {
    private RangeCheck() {
    }

    /**
     * Whether value lies in min..max, both ends included.
     */
    public static boolean contains(long min, long value, long max) {
        return value >= min && value <= max;
    }
}
