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
   * @param manager     the manager to exit
   * @param title       Menu item title.
   * @param description Status bar hint.
   */
  public static Item create(FrameManager manager, String title, String description) {
    // Builds the item with the given title and status bar hint.
    Item item = new ExitAction(manager);
    item.setTitle(title);
    item.setDescription(description);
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
