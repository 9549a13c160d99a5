package norterex;

import org.eclipse.swt.SWT;
import org.jetbrains.annotations.NotNull;

/**
 * The keys of a {@link LogTableView}: Enter runs the action on the selected rows.
 */
final class ViewActions {
   private ViewActions() {
   }

   static void install(@NotNull LogTableView view, @NotNull Runnable action) {
      view.getControl().addListener(SWT.KeyDown, event -> {
         if (event.keyCode == SWT.CR || event.keyCode == SWT.KEYPAD_CR) {
            action.run();
         }
      });
   }
}
