/*
 * Shows the current notifications in a status bar item and passes them to the popup. Each accept
 * call queues UI work that rebuilds the popup and unread lists from the source. That work then
 * picks an icon for the most severe entry, writes a count text and gives the list to the popup. A
 * click on the status item reaches showPopup through StatusItemListener, which pushes the last
 * list to the popup again.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.Image;
import org.jetbrains.annotations.NotNull;

final class NotificationManager implements NotificationSink {

	private static final Logger log = LoggerFactory.getLogger("sc.notification.statusbar");

	/**
	 * Both lists are cleared and refilled from the source on every accept, so they always reflect
	 * the latest call.
	 */
	private final List popupNotifications;
	private final List unreadNotifications;
	private final NotificationPopup popup;
	private final NotificationHost host;

	private final NotificationIcons icons;
	private final StatusItem statusItem;

	public NotificationManager(
		@NotNull NotificationPopup popup,
		@NotNull StatusBar statusBar,
		@NotNull NotificationHost host,
		@NotNull NotificationIcons icons
	) {
		popupNotifications = new ArrayList();
		unreadNotifications = new ArrayList();

		this.popup = popup;
		this.host = host;
		this.icons = icons;

		// The item is registered with the info icon, then switched to the empty icon and text
		// until the first accept arrives.
		statusItem = statusBar.addItem(this.icons.getInfoIcon(), new StatusItemListener(this));
		statusItem.setImage(this.icons.getEmptyIcon());
		statusItem.setText("No notifications");
	}

	@Override
	public void accept(@NotNull NotificationSource source) {
		// The update is queued through asyncExec and tied to the status item's control, so the
		// lists and widgets change later rather than on the caller's thread.
		UiThread.asyncExec(new Runnable() {
			@Override
			public void run() {
				popupNotifications.clear();
				unreadNotifications.clear();

				final List<Notification> notifications = source.getNotifications();
				final NotificationDismissal dismissal = host.getDismissal();
				final List newNotifications = new ArrayList();

				Image image;
				boolean warning = false;
				boolean error = false;

				for (Notification notification : notifications) {
					popupNotifications.add(notification);
					warning |= notification.getSeverity() == Severity.WARNING;
					error |= notification.getSeverity() == Severity.ERROR;

					// A notification counts as new when the host's dismissal state does not
					// suppress it, and as unread when it is not dismissed; an equal entry is not
					// added to the unread list twice.
					final boolean newNotification = !dismissal.isSuppressed(notification);
					if (newNotification) {
						newNotifications.add(notification);
					}

					final boolean unread = !dismissal.isDismissed(notification);
					if (unread && !unreadNotifications.contains(notification)) {
						unreadNotifications.add(notification);
					}

					// The debug line starts with "*" for a new notification and "u" for an unread
					// one.
					log.debug((newNotification ? "*" : " ") + (unread ? "u" : " ") + Environment.describe(notification) + " " + notification.getText());
				}

				// Error takes precedence over warning, and warning over info: one info and one
				// warning entry give the warning icon. The image stays null only for an empty
				// list, which selects the "No notifications" text below.
				if (notifications.isEmpty()) {
					statusItem.setImage(icons.getEmptyIcon());
					image = null;
				} else if (error) {
					image = icons.getErrorIcon();
					statusItem.setImage(image);
				} else if (warning) {
					image = icons.getWarningIcon();
					statusItem.setImage(image);
				} else {
					image = icons.getInfoIcon();
					statusItem.setImage(image);
				}

				String statusText;
				int newCount = newNotifications.size();

				if (image == null) {
					statusText = "No notifications";
				} else if (newCount > 0) {
					statusText = newCount + " new notification" + (newCount > 1 ? "s" : "");
				} else {
					int count = notifications.size();
					statusText = count + " notification" + (count > 1 ? "s" : "");
				}

				statusItem.setText(statusText);
				popup.setNotifications(popupNotifications);
			}
		}, statusItem.getControl());
	}

	final void showPopup() {
		if (popupNotifications.isEmpty()) {
			return;
		}

		log.info("manually showing notification popup with " + popupNotifications.size() + " notifications");
		popup.setNotifications(popupNotifications);
	}
}
