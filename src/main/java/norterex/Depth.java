/*
 * Defines four fixed depths ordered by an integer rank, with static comparisons and a
 * null-tolerant maximum built on that rank. The constructor is private, so these constants are the
 * only instances.
 */
package norterex;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.Nullable;

public class Depth extends NamedValue {

	public static final Depth EMPTY = new Depth("empty", 0);

	public static final Depth FILES = new Depth("files", 1);

	public static final Depth IMMEDIATES = new Depth("immediates", 2);

	public static final Depth INFINITY = new Depth("infinity", 3);

	/**
	 * Listed in ascending rank order, and the list cannot be modified.
	 */
	public static final List VALUES = Collections.unmodifiableList(Arrays.asList(EMPTY, FILES, IMMEDIATES, INFINITY));

	private final int rank;

	public static boolean isAtLeast(Depth self, Depth other) {
		return self.rank >= other.rank;
	}

	public static boolean isGreaterThan(Depth self, Depth other) {
		return self.rank > other.rank;
	}

	/**
	 * A null argument yields the other one, and on equal rank depth1 wins; for example, max(FILES,
	 * INFINITY) returns INFINITY.
	 */
	@Nullable
	@Contract("null, null -> null; _, _ -> !null")
	public static Depth max(@Nullable Depth depth1, @Nullable Depth depth2) {
		if (depth1 == null) {
			return depth2;
		} else if (depth2 == null) {
			return depth1;
		} else {
			return isAtLeast(depth1, depth2) ? depth1 : depth2;
		}
	}

	private Depth(String name, int rank) {
		super(name);
		this.rank = rank;
	}
}
