package norterex;

import java.util.List;

import org.eclipse.jgit.diff.Edit;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.jetbrains.annotations.NotNull;

/**
 * One side of the compare panel: the side's content, read-only, with the changed lines marked and
 * a menu of the apply actions.
 */
public final class CompareSide {
    private final SideSettings settings = new SideSettings();
    @NotNull
    final StyledText text;
    final boolean left;

    CompareSide(@NotNull ComparePanel panel, @NotNull Composite parent, boolean left) {
        this.left = left;
        text = new StyledText(parent, SWT.READ_ONLY | SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
        text.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        text.addCaretListener(event -> panel.caretMoved(this, event.caretOffset));
        text.addListener(SWT.FocusIn, event -> panel.focusGained(this));
        Menu menu = new Menu(text);
        menu.addListener(SWT.Show, event -> panel.fillMenu(this, menu));
        text.setMenu(menu);
    }

    @NotNull
    public SideSettings getSettings() {
        return settings;
    }

    void show(@NotNull String content, @NotNull List<Edit> hunks, @NotNull Color color) {
        text.setText(content);
        for (Edit hunk : hunks) {
            int start = left ? hunk.getBeginA() : hunk.getBeginB();
            int end = Math.min(left ? hunk.getEndA() : hunk.getEndB(), text.getLineCount());
            if (start < end) text.setLineBackground(start, end - start, color);
        }
    }

    /**
     * Puts the caret at the start of the line and scrolls it into view with some lines above.
     */
    void reveal(int line) {
        int shown = Math.min(line, text.getLineCount() - 1);
        text.setTopIndex(Math.max(0, shown - 3));
        text.setCaretOffset(text.getOffsetAtLine(shown));
    }

    int getLine() {
        return text.getLineAtOffset(text.getCaretOffset());
    }
}
