/*
 * Wraps a list of selected items in a read-only view; EMPTY stands for no selection.
 */
package norterex;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The items selected in a view, in view order.
 */
public final class Selection {
	public static final Selection EMPTY = new Selection(Collections.emptyList());

	private final List<SelectableItem> items;

	public Selection(@NotNull List<? extends SelectableItem> items) {
		// A read-only view, not a copy: later changes to the caller's list show through.
		this.items = Collections.unmodifiableList(items);
	}

	@NotNull
	public List<SelectableItem> getItems() {
		return items;
	}
}
