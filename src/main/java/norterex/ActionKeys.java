/*
 * Holds the main window's toolbar items as shared constants, each built once from a key and a
 * label.
 */
package norterex;

/**
 * The toolbar items of the main window's actions.
 */
public final class ActionKeys {
	public static final ToolbarItem OPEN = new ToolbarItem("open", "Open...");
	public static final ToolbarItem SHOW_BRANCHES = new ToolbarItem("showBranches", "Show Branches");
	public static final ToolbarItem SHOW_REMOTES = new ToolbarItem("showRemotes", "Show Remotes");
	public static final ToolbarItem SETTINGS = new ToolbarItem("settings", "Settings...");

	/**
	 * Private, so the class serves only as a holder of these constants.
	 */
	private ActionKeys() {
	}
}
