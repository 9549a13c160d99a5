package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The status bar in a window's footer: a row of text fields and of items (icon and text) that
 * react to a click, in the order they were added.
 */
public final class StatusBar {

	private final Composite control;

	public StatusBar(@NotNull Composite parent) {
		control = new Composite(parent, SWT.NONE);
		final RowLayout layout = new RowLayout(SWT.HORIZONTAL);
		layout.center = true;
		layout.wrap = false;
		layout.marginTop = 1;
		layout.marginBottom = 1;
		layout.spacing = 3 * Theme.get().getSpacing();
		control.setLayout(layout);
	}

	@NotNull
	public Control getControl() {
		return control;
	}

	/**
	 * Adds an item showing the image (and text once set) that tells the listener when clicked.
	 */
	@NotNull
	public StatusItem addItem(@Nullable Image image, @NotNull SelectionListener listener) {
		final StatusItem item = new StatusItem(this, control, image);
		item.getControl().addSelectionListener(listener);
		relayout();
		return item;
	}

	/**
	 * Adds a text field as wide as the given text, the widest it is expected to show.
	 */
	@NotNull
	public StatusField addField(@NotNull String widestText) {
		final StatusField field = new StatusField(control, widestText);
		relayout();
		return field;
	}

	/**
	 * Lays the bar out again after an item or field changed its size.
	 */
	void relayout() {
		if (control.isDisposed()) {
			return;
		}
		control.layout(true, true);
		control.getParent().layout(true, true);
	}
}
