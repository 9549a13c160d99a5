package norterex;

/**
 * The dockable pane support of the windows; while {@link #enabled}, windows show their header
 * toolbar above the content (see {@link ManagedWindow#layoutContent}).
 */
public class DockPane {
    /**
     * Read once from the system property {@code gui.dockPanes} (default true).
     */
    public static boolean enabled = Settings.getBoolean("gui.dockPanes", true);
}
