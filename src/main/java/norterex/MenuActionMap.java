package norterex;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * The actions of a menu by toolbar item. Once all are registered, {@link #complete()} gives each
 * its default title and its key binding.
 */
public final class MenuActionMap {
	private final MenuContext context;
	private final MenuFactory menuFactory;
	private final KeyBindings keyBindings;
	private final Map<ToolbarItem, Item> actions = new LinkedHashMap<>();

	public MenuActionMap(@NotNull MenuContext context, @NotNull MenuFactory menuFactory, @NotNull KeyBindings keyBindings) {
		this.context = context;
		this.menuFactory = menuFactory;
		this.keyBindings = keyBindings;
	}

	public void register(@NotNull ToolbarItem key, @NotNull Item action) {
		actions.put(key, action);
	}

	@NotNull
	public Map<ToolbarItem, Item> getActions() {
		return actions;
	}

	public void complete() {
		for (Map.Entry<ToolbarItem, Item> entry : actions.entrySet()) {
			final Item action = entry.getValue();
			if (action.getTitle().isEmpty()) {
				action.setTitle(entry.getKey().getTitle());
			}
			if (action.getAccelerator() == null) {
				action.setAccelerator(keyBindings.get(entry.getKey()));
			}
		}
	}
}
