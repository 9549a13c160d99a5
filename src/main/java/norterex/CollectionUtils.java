package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Small collection helpers.
 */
public final class CollectionUtils {

	private CollectionUtils() {
	}

	/**
	 * Returns a new ArrayList with the elements of c in its iteration order.
	 */
	@NotNull
	public static <T> List<T> toList(@NotNull Collection<? extends T> c) {
		return new ArrayList<>(c);
	}

	/**
	 * Returns a new set with the elements of both collections.
	 */
	@NotNull
	public static <T> Set<T> union(@NotNull Collection<? extends T> a, @NotNull Collection<? extends T> b) {
		final Set<T> result = new HashSet<>(a);
		result.addAll(b);
		return result;
	}

	/**
	 * Returns a new ArrayList with the elements of c in their natural order.
	 */
	@SuppressWarnings({"rawtypes", "unchecked"})
	@NotNull
	public static List sorted(@NotNull Collection c) {
		return sorted(c, null);
	}

	/**
	 * Returns a new ArrayList with the elements of c, sorted by comparator.
	 */
	@SuppressWarnings({"rawtypes", "unchecked"})
	@NotNull
	public static List sorted(@NotNull Collection c, Comparator comparator) {
		final List result = new ArrayList(c);
		result.sort(comparator);
		return result;
	}

	/**
	 * Makes target hold the elements of source, in their order (source may be a view of target).
	 */
	public static <T> void setContent(@NotNull List<T> target, @NotNull Collection<? extends T> source) {
		final List<T> copy = new ArrayList<>(source);
		target.clear();
		target.addAll(copy);
	}

	/**
	 * Appends the source's elements to the target in their order.
	 *
	 * @return whether the target changed
	 */
	public static <T> boolean addAll(@NotNull Collection<T> target, @NotNull Collection<? extends T> source) {
		return target.addAll(source);
	}

	/**
	 * Returns a new ArrayList with the elements of c in reverse iteration order.
	 */
	@NotNull
	public static <T> List<T> reversed(@NotNull Collection<? extends T> c) {
		final List<T> result = new ArrayList<>(c);
		java.util.Collections.reverse(result);
		return result;
	}

	/**
	 * Inserts the element into the list sorted by comparator, keeping it sorted: before the
	 * elements equal to it if beforeEqual, else after them.
	 */
	public static <T> void insertSorted(@NotNull List<T> list, T element, @NotNull Comparator<? super T> comparator, boolean beforeEqual) {
		int low = 0;
		int high = list.size();
		while (low < high) {
			final int mid = (low + high) >>> 1;
			final int c = comparator.compare(list.get(mid), element);
			if (c < 0 || (c == 0 && !beforeEqual)) {
				low = mid + 1;
			} else {
				high = mid;
			}
		}
		list.add(low, element);
	}
}
