/*
 * Connects a popup to a notification source. show creates a manager bound to the given status bar
 * and registers it as a sink on the source. panelFactory builds the popup's control inside
 * whatever parent it is given.
 */
package norterex;

import com.miratra.sc.application.ApplicationServices;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

public final class NotificationPanel {

	private final NotificationPopup popup;
	private final NotificationHost host;
	private final NotificationSource source;

	public NotificationPanel(@NotNull NotificationHost host, @NotNull NotificationSource source) {
		this.host = host;
		this.source = source;

		popup = new NotificationPopup(host);
	}

	public void show(@NotNull StatusBar statusBar) {
		final NotificationSink sink = new NotificationManager(
			popup, statusBar, host, ApplicationServices.getNotificationIcons()
		);
		source.addSink(sink);
	}

	public PanelFactory panelFactory() {
		return parent -> {
			Control result = popup.createControl((Composite) parent);
			// Raises the popup above its sibling controls in drawing order.
			result.moveAbove(null);
			return result;
		};
	}
}
