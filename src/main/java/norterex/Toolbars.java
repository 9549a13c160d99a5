/*
 * Each instance builds its own main toolbar model from the fixed main layout when it is created.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The toolbars of a window.
 */
public final class Toolbars {
	private final ToolbarModel mainToolbar = ToolbarModel.createMainToolbar();

	@NotNull
	public ToolbarModel getMainToolbar() {
		return mainToolbar;
	}
}
