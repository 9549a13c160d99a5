package norterex;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.jetbrains.annotations.NotNull;

/**
 * The application which owns a {@link FrameManager} needs to implement this.
 */
public abstract class ExitHost {
  private final String appName;

  /**
   * Called after the last (root) window has been closed.
   */
  public abstract void onWindowsClosed();

  /**
   * Called when the {@link FrameManager} is created and the display has a menu bar.
   */
  public abstract void attachMenuBar(@NotNull Menu tools, FrameManager manager);

  /**
   * Called when all windows are going to be closed in the same moment.
   */
  public abstract void onClosing(FrameManager manager);

  /**
   * appName is inserted into the confirmation question.
   */
  protected ExitHost(String appName) {
    this.appName = appName;
  }

  /**
   * Called when the user clicks Exit.
   */
  public boolean confirmExit(@NotNull ExitLevel level, @NotNull ToolWindow changedWindow, @NotNull Runnable runnable) {
    // Brings the window that blocks exit to the front before the dialog appears.
    changedWindow.toFront();
    String verb = PlatformUtil.isMacOS() ? "Quit" : "Exit";
    String description;
    String ok;
    // PROCESSES gets the force-stop wording. Every other level is treated as unsaved changes.
    if (level == ExitLevel.PROCESSES) {
      description = "Processes are still running. " + verb + "ing now will forcible stop them which might cause data-loss!";
      ok = "Force " + verb;
    } else {
      description = "There are unsaved changes which would be lost when " + verb.toLowerCase() + "ing now!";
      ok = "Discard Changes & " + verb;
    }

    // One-element arrays let the option handler report back into this method's locals.
    boolean[] accepted = new boolean[]{false};
    boolean[] waiting = new boolean[]{true};
    DialogHost window = UiThread.getInstance().getDialogHost();
    String question = "Do you really want to " + verb.toLowerCase() + " " + this.appName + '?';

    (new ConfirmDialog("qFrameManagerExit", verb, question, description, ok, true, window))
            .show(new ExitOptionHandler(this, accepted, runnable, waiting));
    Display display = Display.getCurrent();

    // keep dispatching events until the dialog has been answered
    while (waiting[0] && !display.isDisposed()) {
      if (!display.readAndDispatch()) {
        display.sleep();
      }
    }

    return accepted[0];
  }
}
