package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A {@link ToolWindow} which runs its action when accepted and then closes, unless it is the
 * last window of an application that exits when no window is left.
 */
public abstract class ActionToolWindow extends ToolWindow {
  protected abstract void runAction();

  protected ActionToolWindow(@NotNull FrameManager manager, @NotNull String key) {
    super(manager, key);
  }

  public final void accept() {
    this.runAction();
    // Closing here would remove the last frame, and with exitWhenEmpty set that quits the process.
    if (!this.getManager().isExitWhenEmpty() || !this.isOnlyWindow()) {
      this.close();
    }
  }
}
