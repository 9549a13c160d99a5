package norterex;

import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

/**
 * The scroller of a {@link LinkedTextPanel}: a refresh skipped while it was hidden runs when it is
 * shown again.
 */
final class ScrollerComposite extends ScrolledComposite {
	private final LinkedTextPanel owner;

	ScrollerComposite(@NotNull LinkedTextPanel owner, @NotNull Composite parent, int style) {
		super(parent, style);
		this.owner = owner;
	}

	@Override
	public void setVisible(boolean visible) {
		final boolean wasVisible = getVisible();
		super.setVisible(visible);
		if (visible && !wasVisible) {
			owner.refresh();
		}
	}
}
