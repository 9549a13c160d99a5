package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The Log window as its actions and views see it: the repository shown, never read-only, the refs
 * selected when a menu opened (for the checkout); its listeners hear when the Files view's
 * focused file changes.
 */
final class LogFrameContext implements LogPanelContext {
	private final NodeCacheHolder log;
	@NotNull
	private final RefSelection refs;
	private final List<ContextChangeListener> listeners = new ArrayList<>();

	LogFrameContext(@NotNull NodeCacheHolder log, @NotNull RefSelection refs) {
		this.log = log;
		this.refs = refs;
	}

	@Override
	public boolean hasRepository(boolean local) {
		return log.getNodeCache() != null;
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

	@Override
	public void addContextListener(@NotNull ContextChangeListener listener) {
		listeners.add(listener);
	}

	void fireChanged() {
		for (ContextChangeListener listener : new ArrayList<>(listeners)) {
			listener.contextChanged();
		}
	}
}
