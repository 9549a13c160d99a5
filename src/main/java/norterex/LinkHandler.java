package norterex;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * Handles the links of a text: a click, the tooltip and the popup menu of a link target.
 */
public interface LinkHandler {
	void onLinkClicked(@NotNull String href, Object detail);

	/**
	 * @return the tooltip of the link, null for none
	 */
	String getLinkTooltip(@NotNull String href);

	void populateLinkMenu(@NotNull String href, Object detail, @NotNull PopupMenuBuilder holder, @NotNull Control control);
}
