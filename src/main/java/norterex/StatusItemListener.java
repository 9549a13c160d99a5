/*
 * Passes a selection on the status bar item to the manager, which shows the popup again with its
 * current list.
 */
package norterex;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class StatusItemListener extends SelectionAdapter {

	final NotificationManager owner;

	StatusItemListener(NotificationManager owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.showPopup();
	}
}
