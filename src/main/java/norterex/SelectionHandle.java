package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The rows selected in a view when it was made; {@link #restore} selects them again.
 */
public final class SelectionHandle {
   private final LogTableView view;
   private final List rows;

   SelectionHandle(@NotNull LogTableView view) {
      this.view = view;
      this.rows = view.getSelectedRows();
   }

   public void restore() {
      this.view.selectRows(true, this.rows);
   }
}
