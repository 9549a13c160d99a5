// Stand-in for the vendor's GUI theme styles (com.miratra.common.gui.theme), written for NorteRex.
package com.miratra.common.gui.theme;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

/**
 * Gives controls the colours of a named style: "notification" and "list" (list colours: a light
 * card), or "inherit" (the parent's colours); other names leave the control as it is.
 */
public final class ThemeStyles {

	private ThemeStyles() {
	}

	public static void apply(@NotNull String style, @NotNull Control control) {
		final Display display = control.getDisplay();
		switch (style) {
			case "notification":
			case "list":
				control.setBackground(display.getSystemColor(SWT.COLOR_LIST_BACKGROUND));
				control.setForeground(display.getSystemColor(SWT.COLOR_LIST_FOREGROUND));
				break;
			case "inherit":
				final Composite parent = control.getParent();
				if (parent != null) {
					control.setBackground(parent.getBackground());
					control.setForeground(parent.getForeground());
				}
				break;
			default:
				break;
		}
	}
}
