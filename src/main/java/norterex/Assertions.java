/*
 * isTrue, check and checkState forward to assertTrue, and notNull to assertNotNull, so only the
 * two assertTrue overloads and assertNotNull build exceptions.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Always-on assertions (independent of -ea); failures throw IllegalStateException.
 */
public final class Assertions {

	private Assertions() {
	}

	public static void assertTrue(boolean condition) {
		if (!condition) {
			// The message is fixed and names no detail, so callers that need context use the
			// overload that takes a message.
			throw new IllegalStateException("Assertion failed");
		}
	}

	/**
	 * Same as {@link #assertTrue(boolean)}.
	 */
	public static void isTrue(boolean condition) {
		assertTrue(condition);
	}

	public static void assertTrue(boolean condition, String message) {
		if (!condition) {
			throw new IllegalStateException(message);
		}
	}

	@NotNull
	public static <T> T assertNotNull(@Nullable T value) {
		if (value == null) {
			throw new IllegalStateException("Unexpected null value");
		}
		// The value is returned so a check can sit inline, e.g. x = assertNotNull(map.get(key)).
		return value;
	}

	@NotNull
	public static <T> T notNull(@Nullable T value) {
		return assertNotNull(value);
	}

	/**
	 * Same as {@link #assertTrue(boolean)}.
	 */
	public static void check(boolean condition) {
		assertTrue(condition);
	}

	/**
	 * Same as {@link #assertTrue(boolean, String)}.
	 */
	public static void checkState(boolean condition, String message) {
		assertTrue(condition, message);
	}
}
