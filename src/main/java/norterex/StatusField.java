package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;

/**
 * A text field of a {@link StatusBar}, keeping the width it was made with so the bar does not
 * jump as the text changes.
 */
public final class StatusField {

	private final Label label;

	StatusField(@NotNull Composite parent, @NotNull String widestText) {
		label = new Label(parent, SWT.NONE);
		label.setText(widestText);
		label.setLayoutData(new RowData(label.computeSize(SWT.DEFAULT, SWT.DEFAULT).x, SWT.DEFAULT));
		label.setText("");
	}

	public void setText(@NotNull String text) {
		label.setText(text);
	}
}
