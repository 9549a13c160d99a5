package norterex;

import java.util.Arrays;
import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * A toolbar: its layout, and the items it handles itself so that no menu action is registered for
 * them.
 */
public final class ToolbarModel {
	private final ToolbarLayout layout;
	private final Set<ToolbarItem> knownItems;

	public ToolbarModel(@NotNull ToolbarLayout layout, @NotNull Set<ToolbarItem> knownItems) {
		this.layout = layout;
		this.knownItems = knownItems;
	}

	/**
	 * The main window's toolbar: opening, the repository views, the tools and windows submenus,
	 * and the settings.
	 */
	@NotNull
	public static ToolbarModel createMainToolbar() {
		return new ToolbarModel(new ToolbarLayout(Arrays.asList(
				new ToolbarNode("repository", Arrays.asList(ActionKeys.OPEN, ActionKeys.SHOW_BRANCHES, ActionKeys.SHOW_REMOTES)),
				new ToolbarNode("tools", Arrays.asList("tools", "windows")),
				new ToolbarNode("settings", Arrays.asList(ActionKeys.SETTINGS)))), Collections.emptySet());
	}

	@NotNull
	public ToolbarLayout getLayout() {
		return layout;
	}

	@NotNull
	public Set<ToolbarItem> getKnownItems() {
		return knownItems;
	}
}
