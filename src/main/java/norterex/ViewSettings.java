package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * What the main window's views show: the hosting filter of the repositories view.
 */
public final class ViewSettings {
	private final HostingFilter hostingFilter = new HostingFilter();

	@NotNull
	public HostingFilter getHostingFilter() {
		return hostingFilter;
	}
}
