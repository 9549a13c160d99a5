/*
 * Shows the caret position in a status bar field. attach adds the field, and listeners from
 * createCaretListener rewrite its text as a one-based line:column, with the raw offset added in
 * debug mode.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class CaretPositionFormatter {
    private StatusField positionTracker;

    public CaretPositionFormatter() {
    }

    public CaretPositionFormatter(@NotNull StatusBar statusBar) {
        this.attach(statusBar);
    }

    public void attach(@NotNull StatusBar statusBar) {
        // the widest expected text sizes the field
        this.positionTracker = statusBar.addField(this.formatPosition(99999, 999, 999999));
    }

    @NotNull
    public CaretListener createCaretListener() {
        return (line, column, offset) -> {
            // attach must have run before this listener fires, or positionTracker is still null.
            this.positionTracker.setText(this.formatPosition(line + 1, column + 1, offset));
        };
    }

    private String formatPosition(int line, int column, int offset) {
        return Environment.debugMode ? line + ":" + column + " [" + offset + "]" : line + ":" + column;
    }
}
