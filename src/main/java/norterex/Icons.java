/*
 * Builds four 16-pixel square images on demand and caches each in a static field. The synchronized
 * getters make the null check and the assignment one step, so every caller gets the same image.
 * The dots come from dot, the cross is painted onto blank, and each image is created on the
 * display that display() returns.
 */
package norterex;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

/**
 * The program's small icons, drawn when first asked for (plain coloured shapes) and kept for the
 * life of the display; call from the UI thread.
 */
public final class Icons {

	private static final int SIZE = 16;

	private static Image infoIcon;
	private static Image warningIcon;
	private static Image errorIcon;
	private static Image closeIcon;

	private Icons() {
	}

	/**
	 * A blue dot.
	 */
	@NotNull
	public static synchronized Image getInfoIcon() {
		if (infoIcon == null) {
			infoIcon = dot(new RGB(0x3b, 0x7d, 0xd8));
		}
		return infoIcon;
	}

	/**
	 * An orange dot.
	 */
	@NotNull
	public static synchronized Image getWarningIcon() {
		if (warningIcon == null) {
			warningIcon = dot(new RGB(0xf0, 0x9a, 0x1a));
		}
		return warningIcon;
	}

	/**
	 * A red dot.
	 */
	@NotNull
	public static synchronized Image getErrorIcon() {
		if (errorIcon == null) {
			errorIcon = dot(new RGB(0xd9, 0x30, 0x25));
		}
		return errorIcon;
	}

	/**
	 * A grey cross.
	 */
	@NotNull
	public static synchronized Image getCloseIcon() {
		if (closeIcon == null) {
			final ImageData data = blank();
			final int grey = data.palette.getPixel(new RGB(0x70, 0x70, 0x70));
			// Draws two 2-pixel-thick diagonals. For i = 4, d = 0 it sets (4,4) and (4,11); for d
			// = 1 it sets (4,5) and (4,10). The last step, i = 11, reaches row 12.
			for (int i = 4; i < SIZE - 4; i++) {
				for (int d = 0; d < 2; d++) {
					paint(data, i, i + d, grey);
					paint(data, i, SIZE - 1 - i - d, grey);
				}
			}
			closeIcon = new Image(display(), data);
		}
		return closeIcon;
	}

	@NotNull
	private static Image dot(@NotNull RGB color) {
		final ImageData data = blank();
		final int pixel = data.palette.getPixel(color);
		// With SIZE 16, center is 7.5 and radius 6.5, so cover is 7.0 minus the distance, clamped
		// to 0..1. Pixel (7,7) lies about 0.71 away and gets alpha 255. A pixel 6.5 away gets
		// alpha 128. Pixel (0,7) lies 7.5 away and is left transparent.
		final double center = (SIZE - 1) / 2.0;
		final double radius = SIZE / 2.0 - 1.5;
		for (int y = 0; y < SIZE; y++) {
			for (int x = 0; x < SIZE; x++) {
				final double distance = Math.hypot(x - center, y - center);
				// One pixel of soft edge.
				final double cover = Math.max(0, Math.min(1, radius + 0.5 - distance));
				if (cover > 0) {
					data.setPixel(x, y, pixel);
					data.setAlpha(x, y, (int) Math.round(cover * 255));
				}
			}
		}
		return new Image(display(), data);
	}

	private static void paint(@NotNull ImageData data, int x, int y, int pixel) {
		data.setPixel(x, y, pixel);
		data.setAlpha(x, y, 255);
	}

	/**
	 * A fully transparent image.
	 */
	@NotNull
	private static ImageData blank() {
		final ImageData data = new ImageData(SIZE, SIZE, 24, new PaletteData(0xff0000, 0x00ff00, 0x0000ff));
		// One alpha byte per pixel (256 bytes), all starting at zero.
		data.alphaData = new byte[SIZE * SIZE];
		return data;
	}

	@NotNull
	private static Display display() {
		// Falls back to the default display when the calling thread has none.
		final Display current = Display.getCurrent();
		return current != null ? current : Display.getDefault();
	}
}
