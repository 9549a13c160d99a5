package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Enables that layout can be displayed before it is finished.
 */
public interface LayoutListener {
	LayoutListener DEFAULT = new DefaultLayoutListener();

	/**
	 * Callers such as CommitFilterVisitor call onLayout only when this returns true.
	 */
	boolean isEnabled();

	void onLayout(@NotNull CommitGraphLayout layout);
}
