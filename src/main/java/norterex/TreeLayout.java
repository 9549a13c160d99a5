package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Orders the entries as a tree: children before parents, and after a commit its first parent as
 * soon as all of that parent's children are placed.
 */
final class TreeLayout {
	private TreeLayout() {
	}

	@NotNull
	static List apply(@NotNull List entries) {
		final Map<LayoutEntry, Integer> pending = Layout.pendingChildren(entries);
		final List<LayoutEntry> stack = new ArrayList<>();
		for (int i = entries.size() - 1; i >= 0; i--) {
			if (pending.get(entries.get(i)) == 0) {
				stack.add((LayoutEntry) entries.get(i));
			}
		}
		final List result = new ArrayList();
		while (!stack.isEmpty()) {
			final LayoutEntry next = stack.remove(stack.size() - 1);
			result.add(next);
			final List parents = next.parents();
			for (int i = parents.size() - 1; i >= 0; i--) {
				if (pending.merge((LayoutEntry) parents.get(i), -1, Integer::sum) == 0) {
					stack.add((LayoutEntry) parents.get(i));
				}
			}
		}
		return result;
	}
}
