package norterex;

/**
 * Pauses the current thread for retry loops.
 */
public final class Sleeper {

	private Sleeper() {
	}

	/**
	 * Sleeps for millis milliseconds. An interrupt ends the pause early and is swallowed, like
	 * the other retry loops in {@link FileUtil} do, so the loop keeps its full number of attempts.
	 */
	public static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		}
		catch (InterruptedException ignored) {
		}
	}
}
