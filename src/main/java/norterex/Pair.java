/*
 * Holds two values of any types, either possibly null, as an immutable pair; equality and hash
 * code both come from the two parts, compared null-safely.
 */
package norterex;

import java.util.Objects;

/**
 * Immutable pair of two values.
 */
public final class Pair<A, B> {

	private final A first;
	private final B second;

	public Pair(A first, B second) {
		this.first = first;
		this.second = second;
	}

	public A getFirst() {
		return first;
	}

	public B getSecond() {
		return second;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof Pair)) {
			return false;
		}
		final Pair<?, ?> other = (Pair<?, ?>)obj;
		// Pairs of any type arguments are equal when both parts are equal; for example (1, null)
		// equals (1, null).
		return Objects.equals(first, other.first) && Objects.equals(second, other.second);
	}

	@Override
	public int hashCode() {
		return Objects.hash(first, second);
	}

	@Override
	public String toString() {
		return "(" + first + ", " + second + ")";
	}
}
