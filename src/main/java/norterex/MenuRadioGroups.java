package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.jetbrains.annotations.NotNull;

/**
 * A submenu of radio items: the checked item is the one whose {@link Item#isChecked} holds when
 * the menu is made; choosing one selects it.
 */
final class MenuRadioGroups {
   private MenuRadioGroups() {
   }

   static void add(@NotNull String title, @NotNull MenuBuilder target, @NotNull Item... options) {
      final MenuItem cascade = new MenuItem(target.getMenu(), SWT.CASCADE);
      cascade.setText(title);
      final Menu submenu = new Menu(cascade);
      cascade.setMenu(submenu);
      for (Item option : options) {
         final MenuItem item = new MenuItem(submenu, SWT.RADIO);
         item.setText(option.getTitle());
         item.setData(option);
         item.setSelection(option.isChecked());
         item.addListener(SWT.Selection, event -> {
            if (item.getSelection()) {
               option.select();
            }
         });
      }
   }
}
