/*
 * Maintains the tail of a menu, after the items it had when this object was created, as a list of
 * every open frame of a FrameManager. It registers with the manager, which calls refresh when
 * windows open, close or are renamed, and unregisters when the menu is disposed. refresh removes
 * the tail and adds one switch item per frame whose shell is still alive, checking the entry for
 * the owning window. A tail left empty gets a disabled placeholder.
 */
package norterex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A dynamic list of all currently open windows.
 */
public class WindowMenu {
  static final Logger LOG = LoggerFactory.getLogger("q.frame.windowMenu");

  private final Menu menu;
  private final int baseCount;
  private final ManagedWindow window;
  private final FrameManager manager;

  /**
   * creates and maintains the "Windows" menu items
   *
   * @param parent the menu to which the window items are appended
   */
  public WindowMenu(@NotNull ToolMenu parent, @NotNull ManagedWindow window) {
    this(parent, window, window.getManager());
  }

  /**
   * @param parent  the menu to which the window items are appended
   * @param manager handles all contained windows
   */
  public WindowMenu(@NotNull ToolMenu parent, @NotNull FrameManager manager) {
    this(parent, null, manager);
  }

  private WindowMenu(@NotNull ToolMenu parent, @Nullable ManagedWindow window, @NotNull FrameManager manager) {
    this.window = window;
    this.manager = manager;
    this.menu = parent.getMenu();
    // Items before this index belong to the parent menu and are never removed; with 3 existing
    // items, window entries start at index 3.
    this.baseCount = this.menu.getItemCount();
    this.ensurePlaceholder();
    manager.addMenu(this);
    this.menu.addListener(SWT.Dispose, (event) -> {
      manager.removeMenu(this);
    });
  }

  public final void refresh() {
    UiThread.checkThread();
    LOG.info("rebuilding window menu for " + this.window);
    // The frames are copied before any menu item is disposed or created.
    List copy = new ArrayList(this.manager.getFrames());

    while (this.menu.getItemCount() > this.baseCount) {
      // Disposes the item at baseCount each time, so the tail shrinks, placeholder included, until
      // only the original items remain.
      this.menu.getItem(this.baseCount).dispose();
    }

    Iterator iterator = copy.iterator();

    while (true) {
      ToolWindow frame;
      do {
        if (!iterator.hasNext()) {
          this.ensurePlaceholder();
          return;
        }

        frame = (ToolWindow) iterator.next();
      } while (frame.getShell().isDisposed());

      this.addItem(frame);
    }
  }

  protected void addItem(ToolWindow frame) {
    this.addWindowItem(frame, false);
  }

  protected final void addWindowItem(ManagedWindow newWnd, boolean indent) {
    // Only the window this menu belongs to is checked; the manager-only constructor leaves window
    // null, so no entry is checked.
    Item item = new SwitchWindowItem(newWnd, newWnd == this.window, indent);
    MenuBuilder.addItem(item, this.menu);
  }

  private void ensurePlaceholder() {
    // Adds the placeholder only when no item follows the original ones.
    if (this.menu.getItemCount() > this.baseCount) {
      return;
    }

    MenuItem nothingToSwitchTo = new MenuItem(this.menu, SWT.NONE);
    nothingToSwitchTo.setText(Internationalization.translate2("< No Windows >", ElementKind.menu, this.menu.getParent()));
    nothingToSwitchTo.setEnabled(false);
  }
}
