package norterex;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Hands out the ids that tell menu providers apart.
 */
public final class MenuIds {
	private static final AtomicInteger next = new AtomicInteger();

	private MenuIds() {
	}

	public static int newId() {
		return next.incrementAndGet();
	}
}
