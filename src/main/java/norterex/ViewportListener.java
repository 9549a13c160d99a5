package norterex;

/**
 * Told which rows of a {@link LogTableView} are in view: the first one and how many rows reach to
 * the bottom of the view.
 */
public interface ViewportListener {
   void viewportChanged(int firstRow, int count);
}
