package norterex;

/**
 * Told when the log panel's context changes: its selection, repository or read-only state.
 */
public interface ContextChangeListener {
    void contextChanged();
}
