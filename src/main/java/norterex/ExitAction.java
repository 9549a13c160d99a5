package norterex;

import org.eclipse.swt.SWT;
import org.jetbrains.annotations.NotNull;

/**
 * Menu item which exits the application via its {@link FrameManager}.
 */
public final class ExitAction extends Item {
  /**
   * Shortcut constant exposed with this item.
   */
  public static final Accelerator ACCELERATOR = Accelerator.of(SWT.ALT, 'X');
  private final FrameManager manager;

  /**
   * @param manager   the manager to exit
   * @param action    Menu item title.
   * @param statusBar Status bar hint.
   */
  public static Item create(FrameManager manager, String action, String statusBar) {
    // Builds the item with the given title and status bar hint.
    Item item = new ExitAction(manager);
    item.setTitle(action);
    item.setDescription(statusBar);
    return item;
  }

  /**
   * @param manager the manager to exit
   */
  public ExitAction(@NotNull FrameManager manager) {
    super();
    this.manager = manager;
  }

  @Override
  protected void run() {
    // Goes through the exit confirmation and may end the process through System.exit.
    this.manager.exit();
  }
}
