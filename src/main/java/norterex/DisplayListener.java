package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Handles the display's close request and the disposal that follows it.
 */
class DisplayListener implements Listener {
  final FrameManager manager;
  private boolean exiting;

  DisplayListener(FrameManager manager) {
    this.manager = manager;
  }

  @Override
  public void handleEvent(Event src) {
    if (src.type == SWT.Close) {
      FrameManager.LOG.debug("got display's close event");

      ExitState state = this.manager.findExitState();
      // Closing is vetoed through doit while any window reports an exit level. The answer is
      // stored for the next event.
      this.exiting = state == null;
      src.doit = this.exiting;
    } else if (src.type == SWT.Dispose && this.exiting) {
      FrameManager.LOG.warn("disposing all windows - exiting without saving modifed files!");
      this.manager.closeAll(FrameManager.quitAction());
    }

  }
}
