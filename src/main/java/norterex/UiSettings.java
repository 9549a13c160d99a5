package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * How the user interface behaves: its key bindings.
 */
public final class UiSettings {
	private final KeyBindings keyBindings = KeyBindings.defaults();

	@NotNull
	public KeyBindings getKeyBindings() {
		return keyBindings;
	}
}
