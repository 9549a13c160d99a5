package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The Log window as its checkout action sees it when a menu opens: a local repository and the
 * refs selected in the branches list or at the selected commit.
 */
final class LogFrameContext implements LogPanelContext {
	@NotNull
	private final RefSelection refs;

	LogFrameContext(@NotNull RefSelection refs) {
		this.refs = refs;
	}

	@Override
	public boolean hasRepository(boolean local) {
		return true;
	}

	/**
	 * The window's graph has no branch labels to select.
	 */
	@Nullable
	@Override
	public BranchNode getSelectedBranch(boolean includeCurrent) {
		return null;
	}

	@NotNull
	@Override
	public RefSelection getRefSelection() {
		return refs;
	}

	@NotNull
	@Override
	public CheckoutMode getCheckoutMode(boolean interactive) {
		return CheckoutMode.KEEP_CHANGES;
	}

	@Override
	public boolean isReadOnly() {
		return false;
	}

	/**
	 * The context is made anew for each menu, so it never changes.
	 */
	@Override
	public void addContextListener(@NotNull ContextChangeListener listener) {
	}
}
