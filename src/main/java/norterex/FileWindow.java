/*
 * Read-only text window that shows a fixed list of lines, joined with newlines into a monospace
 * StyledText created on demand. goToLine selects one line of that text and scrolls it into view.
 * toLines prepares command output for the constructor.
 */
package norterex;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A window that shows text lines about a file (its log or blame), read-only.
 */
public abstract class FileWindow extends ToolWindow implements AppWindow, LineNavigable {
	private final List<String> lines;
	private StyledText text;

	protected FileWindow(@NotNull FrameManager manager, @NotNull String key, @NotNull String title, @NotNull List<String> lines) {
		super(manager, key);
		this.lines = lines;
		setTitle(title);
	}

	@NotNull
	@Override
	protected Control createContent(@NotNull Composite parent) {
		text = new StyledText(parent, SWT.READ_ONLY | SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		// The font is created per window and released by the dispose listener that follows, since
		// SWT fonts hold native resources.
		text.setFont(new Font(parent.getDisplay(), "Monospace", 10, SWT.NORMAL));
		text.addListener(SWT.Dispose, event -> text.getFont().dispose());
		text.setText(String.join("\n", lines));
		return text;
	}

	@Nullable
	@Override
	protected Control createFooter(@NotNull Shell shell) {
		return null;
	}

	/**
	 * The lines of a command's output, without the empty one after its last line break.
	 */
	@NotNull
	static List<String> toLines(@NotNull String output) {
		final List<String> lines = Strings.split(output, "\n");
		// Output ending in a line break leaves an empty last piece, e.g. "a\nb\n" gives a, b and
		// an empty string, and only that empty piece is dropped.
		if (lines.get(lines.size() - 1).isEmpty()) {
			lines.remove(lines.size() - 1);
		}
		return lines;
	}

	/**
	 * The lines shown.
	 */
	@NotNull
	public List<String> getLines() {
		return lines;
	}

	@Override
	public void goToLine(int line) {
		// Does nothing before createContent has run or for out-of-range lines.
		if (text == null || line < 0 || line >= text.getLineCount()) {
			return;
		}
		final int start = text.getOffsetAtLine(line);
		// The end is one before the next line's start, which leaves out the newline; the last line
		// ends at the text's end.
		final int end = line + 1 < text.getLineCount() ? text.getOffsetAtLine(line + 1) - 1 : text.getCharCount();
		text.setSelection(start, end);
		text.setTopIndex(Math.max(0, line - 5));
	}
}
