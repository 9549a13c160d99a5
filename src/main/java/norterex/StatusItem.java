/*
 * Wraps a flat push button in the status bar. Each setter changes the button and then asks the
 * owning bar to lay itself out again, because a new image or text can change the button's width.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An item of a {@link StatusBar}: an icon and a text on a flat button.
 */
public final class StatusItem {

	private final StatusBar bar;
	private final Button button;

	StatusItem(@NotNull StatusBar bar, @NotNull Composite parent, @Nullable Image image) {
		this.bar = bar;
		button = new Button(parent, SWT.PUSH | SWT.FLAT);
		button.setImage(image);
	}

	public void setImage(@Nullable Image image) {
		// This compares identity, so setting the same Image object skips the relayout.
		if (button.getImage() == image) {
			return;
		}
		button.setImage(image);
		bar.relayout();
	}

	public void setText(@NotNull String text) {
		if (button.getText().equals(text)) {
			return;
		}
		button.setText(text);
		bar.relayout();
	}

	@NotNull
	public Button getControl() {
		return button;
	}
}
