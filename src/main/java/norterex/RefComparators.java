package norterex;

import java.util.Comparator;

/**
 * Orders of refs.
 */
public final class RefComparators {
	/** By full name. */
	public static final Comparator<Ref> DEFAULT = Comparator.comparing(Ref::getFullName);

	private RefComparators() {
	}
}
