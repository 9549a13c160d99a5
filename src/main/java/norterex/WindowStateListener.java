package norterex;

/**
 * Told by a {@link BaseWindow} when it has been opened, closed, changed (e.g. its title) or
 * activated.
 */
public interface WindowStateListener {
    void windowOpened();

    void windowClosed();

    void windowChanged();

    void windowActivated();
}
