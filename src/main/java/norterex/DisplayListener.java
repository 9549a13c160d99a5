/*
 * Lets the display's close request through only when FrameManager finds no window holding back
 * exit. When the display is then disposed, it closes every window and quits the process without
 * asking.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

class DisplayListener implements Listener {
  final FrameManager manager;
  private boolean exiting;

  DisplayListener(FrameManager manager) {
    this.manager = manager;
  }

  @Override
  public void handleEvent(Event event) {
    if (event.type == SWT.Close) {
      FrameManager.LOG.debug("got display's close event");

      ExitState state = this.manager.findExitState();
      // Kept for the Dispose branch, so only a close that was accepted leads to closeAll.
      this.exiting = state == null;
      event.doit = this.exiting;
    } else if (event.type == SWT.Dispose && this.exiting) {
      FrameManager.LOG.warn("disposing all windows - exiting without saving modifed files!");
      this.manager.closeAll(FrameManager.quitAction());
    }

  }
}
