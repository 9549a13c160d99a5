package norterex;

/**
 * Measures elapsed milliseconds, in laps and in total, from its creation.
 */
public final class Stopwatch {
	private final long start = System.nanoTime();
	private long lapStart = start;

	/**
	 * Returns the milliseconds since the previous lap (or the start) and starts a new lap.
	 */
	public long lap() {
		final long now = System.nanoTime();
		final long millis = (now - lapStart) / 1_000_000L;
		lapStart = now;
		return millis;
	}

	/**
	 * Returns the milliseconds since the start.
	 */
	public long getTotalTime() {
		return (System.nanoTime() - start) / 1_000_000L;
	}
}
