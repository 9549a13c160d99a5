package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * An entry of a toolbar layout that an action can be registered for.
 */
public final class ToolbarItem {
	private final String id;
	private final String title;

	public ToolbarItem(@NotNull String id, @NotNull String title) {
		this.id = id;
		this.title = title;
	}

	/**
	 * The title of the item's action in menus, unless the action has its own.
	 */
	@NotNull
	public String getTitle() {
		return title;
	}

	@NotNull
	public String getId() {
		return id;
	}

	@Override
	public String toString() {
		return id;
	}
}
