/*
 * Handles mouse and dispose events on the popup panel. Wheel steps move the selection. Entering or
 * moving over the panel stops a timed notification's countdown by zeroing its timeout. Disposal
 * dismisses every notification the popup currently holds.
 */
package norterex;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

class PopupEventHandler implements Listener {

	private long lastEventTime;

	final NotificationPopup owner;

	PopupEventHandler(NotificationPopup owner) {
		this.owner = owner;
	}

	@Override
	public void handleEvent(Event event) {
		if (event.type == SWT.MouseVerticalWheel) {
			long time = System.currentTimeMillis();
			// A wheel event less than 100 ms after the last accepted one is dropped, so an event
			// 40 ms later is ignored and a quick flick moves one step.
			if (time - lastEventTime < 100) {
				return;
			}

			lastEventTime = time;
			owner.moveSelection(event.count);
		} else if (event.type == SWT.MouseEnter || event.type == SWT.MouseMove) {
			if (owner.selected != null && owner.selected.getTimeout() > 0) {
				owner.selected.setTimeout(0);
				owner.updateSize();
			}
		} else if (event.type == SWT.Dispose) {
			final NotificationDismissal dismissal = owner.host.getDismissal();
			for (Notification notification : (List<Notification>) owner.notifications) {
				dismissal.dismiss(notification);
			}
		}
	}
}
