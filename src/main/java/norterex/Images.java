package norterex;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

/**
 * The program's images. There is no art yet: the application icon is a blank placeholder.
 */
public final class Images {
	private static Image appIcon;

	private Images() {
	}

	@NotNull
	public static Image getAppIcon() {
		if (appIcon == null || appIcon.isDisposed()) {
			appIcon = new Image(Display.getCurrent(), 32, 32);
		}
		return appIcon;
	}
}
