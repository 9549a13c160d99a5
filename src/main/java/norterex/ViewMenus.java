package norterex;

import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The context menu of a {@link LogTableView}: filled anew each time it shows, by the window's
 * handlers, then by the row provider if it adds items too.
 */
final class ViewMenus {
   private ViewMenus() {
   }

   /**
    * @param menuId kept on the menu as data "norterex.menuId"
    * @param defaultItem shown as the menu's default item, first
    */
   static void install(@NotNull LogTableView view, int menuId, @NotNull ActionHandlers handlers, @Nullable Item defaultItem, @NotNull Supplier<RowProvider> rows) {
      final Menu menu = new Menu(view.getControl());
      menu.setData("norterex.menuId", menuId);
      menu.addListener(SWT.Show, event -> {
         for (MenuItem item : menu.getItems()) {
            item.dispose();
         }

         final MenuBuilder builder = new MenuBuilder(menu);
         if (defaultItem != null) {
            menu.setDefaultItem(MenuBuilder.addItem(defaultItem, menu));
         }

         handlers.fillMenu(builder);
         if (rows.get() instanceof MenuContributor) {
            ((MenuContributor) rows.get()).fillMenu(builder);
         }
      });
      view.getControl().setMenu(menu);
   }
}
