/*
 * Maps toolbar items to keyboard accelerators; the defaults bind only OPEN to SWT's primary
 * modifier plus O.
 */
package norterex;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The keyboard shortcuts of toolbar actions.
 */
public final class KeyBindings {
	private final Map<ToolbarItem, Accelerator> accelerators = new HashMap<>();

	@NotNull
	public static KeyBindings defaults() {
		final KeyBindings bindings = new KeyBindings();
		bindings.accelerators.put(ActionKeys.OPEN, Accelerator.of(SWT.MOD1, 'O'));
		return bindings;
	}

	@Nullable
	public Accelerator get(@NotNull ToolbarItem item) {
		// Null for any item without a binding.
		return accelerators.get(item);
	}
}
