/*
 * Menu entry for one window, titled and described from the window's title at creation. Running it
 * brings that window forward, or, if the window is already disposed, logs an error and rebuilds
 * all window menus.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Activates a specific managed window.
 */
final class SwitchWindowItem extends Item {
  private final ManagedWindow window;

  SwitchWindowItem(@NotNull ManagedWindow window, boolean checked, boolean indented) {
    this.window = window;
    String title = window.getTitle();
    this.setStyle(ItemStyle.off);
    // Only the title gets the two leading spaces of an indented entry; the description uses the
    // plain title.
    this.setTitle(indented ? "  " + title : title);
    this.setDescription("Switch to the window with the title '" + title + "'.");
    this.setEnabled(true);
    this.setVisible(true);
    this.setChecked(checked);
  }

  @Override
  protected void run() {
    if (this.window.isDisposed()) {
      WindowMenu.LOG.error("Frame is not visible any more: " + this.window);
      this.window.getManager().rebuildWindowMenus();
    } else {
      this.window.activate();
    }
  }
}
