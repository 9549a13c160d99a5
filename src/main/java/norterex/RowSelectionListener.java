package norterex;

/**
 * Told that the selected rows of a refs panel have changed.
 */
public interface RowSelectionListener {
   void rowSelectionChanged();
}
