package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Compares values by their natural (for strings: character code) order, nulls first.
 */
public final class OrdinalComparison {
	private OrdinalComparison() {
	}

	public static int compare(@Nullable final Comparable value1, @Nullable final Comparable value2) {
		if (value1 == null || value2 == null) {
			return value1 == null ? (value2 == null ? 0 : -1) : 1;
		}
		return value1.compareTo(value2);
	}

	/**
	 * The comparison result for the sort direction: negated when descending.
	 */
	public static int applyDirection(final int result, final boolean ascending) {
		return ascending ? result : -result;
	}
}
