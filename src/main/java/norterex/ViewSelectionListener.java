package norterex;

/**
 * Told that the selected rows of a {@link LogTableView} have changed.
 */
public interface ViewSelectionListener {
   void selectionChanged();
}
