/*
 * Keeps submenu fillers by name, and fill passes a submenu's items to the filler registered for
 * that name. It returns false when no filler was added under the name.
 */
package norterex;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

/**
 * Submenu fillers by submenu name; each is handed the submenu's {@link MenuItems}.
 */
public final class SubmenuProviders implements SubmenuProvider {
	private final Map<String, Consumer<Object>> fillers = new LinkedHashMap<>();

	public void add(@NotNull String name, @NotNull Consumer<Object> filler) {
		// Adding a second filler under the same name replaces the first.
		fillers.put(name, filler);
	}

	@Override
	public boolean fill(@NotNull String name, @NotNull MenuItems items) {
		final Consumer<Object> filler = fillers.get(name);
		if (filler == null) {
			return false;
		}
		filler.accept(items);
		return true;
	}
}
