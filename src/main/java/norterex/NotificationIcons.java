/*
 * Loads four status images from an image source once, at positions (0,0) to (0,3), and hands them
 * out unchanged through getters.
 */
package norterex;

import org.eclipse.swt.graphics.Image;
import org.jetbrains.annotations.NotNull;

public final class NotificationIcons {

	private final Image emptyIcon;
	private final Image errorIcon;
	private final Image warningIcon;
	private final Image infoIcon;

	public NotificationIcons(@NotNull ImageSource imageSource) {
		final Image icon = imageSource.getImage(0, 0);
		// On macOS the first image is used as the empty icon as it is; on other platforms a
		// disabled rendering of it is used.
		emptyIcon = PlatformUtil.isMacOS() ? icon : UiThread.getInstance().getDisabledImage(icon);

		infoIcon = imageSource.getImage(0, 1);
		warningIcon = imageSource.getImage(0, 2);
		errorIcon = imageSource.getImage(0, 3);
	}

	public Image getEmptyIcon() {
		return emptyIcon;
	}

	public Image getErrorIcon() {
		return errorIcon;
	}

	public Image getWarningIcon() {
		return warningIcon;
	}

	public Image getInfoIcon() {
		return infoIcon;
	}
}
