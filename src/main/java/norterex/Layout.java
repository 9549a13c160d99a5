package norterex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * The order the Log shows its commits in; orders the entries children first.
 */
public final class Layout {
	@NotNull
	private final LayoutMode mode;

	public Layout(@NotNull LayoutMode mode) {
		this.mode = mode;
	}

	/**
	 * The date order.
	 */
	@NotNull
	public static Layout create() {
		return new Layout(LayoutMode.DATE);
	}

	@NotNull
	public LayoutMode getMode() {
		return mode;
	}

	/**
	 * Orders the entries so that every child comes before its parents; of the entries whose
	 * children are all placed, the newest goes first (the earlier one on equal times).
	 */
	@NotNull
	static List layoutEntries(@NotNull List entries, @NotNull Layout layout) {
		final Map<LayoutEntry, Integer> pending = pendingChildren(entries);
		final List<LayoutEntry> ready = new ArrayList<>();
		for (Object o : entries) {
			if (pending.get(o) == 0) {
				ready.add((LayoutEntry) o);
			}
		}
		final List result = new ArrayList();
		while (!ready.isEmpty()) {
			LayoutEntry next = ready.get(0);
			for (LayoutEntry entry : ready) {
				if (entry.node().getTime() > next.node().getTime()) {
					next = entry;
				}
			}
			ready.remove(next);
			result.add(next);
			for (Object parent : next.parents()) {
				if (pending.merge((LayoutEntry) parent, -1, Integer::sum) == 0) {
					ready.add((LayoutEntry) parent);
				}
			}
		}
		return result;
	}

	/**
	 * The number of children of each entry.
	 */
	@NotNull
	static Map<LayoutEntry, Integer> pendingChildren(@NotNull List entries) {
		final Map<LayoutEntry, Integer> pending = new HashMap<>();
		for (Object o : entries) {
			final List children = ((LayoutEntry) o).children();
			pending.put((LayoutEntry) o, children == null ? 0 : children.size());
		}
		return pending;
	}
}
