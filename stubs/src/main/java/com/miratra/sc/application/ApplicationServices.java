// Stand-in for the vendor's application services (com.miratra.sc.application), written for NorteRex.
package com.miratra.sc.application;

import org.eclipse.swt.graphics.Image;
import org.jetbrains.annotations.NotNull;

import norterex.Icons;
import norterex.NotificationIcons;

/**
 * Application-wide services; here the icon set of the status bar's notification item.
 */
public final class ApplicationServices {

	private static NotificationIcons notificationIcons;

	private ApplicationServices() {
	}

	/**
	 * @return the notification icons, made on first use; call from the UI thread
	 */
	@NotNull
	public static synchronized NotificationIcons getNotificationIcons() {
		if (notificationIcons == null) {
			notificationIcons = new NotificationIcons(ApplicationServices::notificationImage);
		}
		return notificationIcons;
	}

	/**
	 * The notification icon strip has one row: the icon for none (drawn like info, greyed out by
	 * its user), then info, warning and error.
	 */
	@NotNull
	private static Image notificationImage(int row, int column) {
		switch (column) {
			case 2:
				return Icons.getWarningIcon();
			case 3:
				return Icons.getErrorIcon();
			default:
				return Icons.getInfoIcon();
		}
	}
}
