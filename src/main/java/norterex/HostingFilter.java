package norterex;

/**
 * Whether the repositories view shows the hosting account's repositories. When enabled, it follows
 * the selection: see ToolsMenuProvider.onSelectionChanged.
 */
public final class HostingFilter {
	private boolean enabled = true;
	private boolean showHosted = true;

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isShowHosted() {
		return showHosted;
	}

	public void setShowHosted(boolean showHosted) {
		this.showHosted = showHosted;
	}
}
