/*
 * Collects items in the order they are added, keeping duplicates, for filling a submenu.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The items a submenu is filled with.
 */
public final class MenuItems {
	private final List<Item> items = new ArrayList<>();

	public void add(@NotNull Item item) {
		items.add(item);
	}

	@NotNull
	public List<Item> getItems() {
		// A read-only view, so items added later still show through it.
		return Collections.unmodifiableList(items);
	}
}
