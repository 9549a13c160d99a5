package norterex;

/**
 * Told that the rows of a {@link LogTableView} have changed.
 */
public interface ViewContentListener {
   void contentChanged();
}
