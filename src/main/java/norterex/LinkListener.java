package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.jetbrains.annotations.NotNull;

/**
 * Makes the links of a text live for its {@link LinkHandler}: a left click opens the link, the
 * mouse over it shows the hand cursor and the link's tooltip, the context menu is the link's menu.
 */
final class LinkListener implements Listener {
	private final LinkHandler handler;
	private final StyledText text;

	LinkListener(@NotNull LinkHandler handler, @NotNull StyledText text) {
		this.handler = handler;
		this.text = text;
		text.addListener(SWT.MouseUp, this);
		text.addListener(SWT.MouseMove, this);
		text.addListener(SWT.MenuDetect, this);
	}

	@Override
	public void handleEvent(Event event) {
		if (event.type == SWT.MenuDetect) {
			final org.eclipse.swt.graphics.Point point = text.toControl(event.x, event.y);
			final String href = LinkHitTest.getLinkAt(text, point.x, point.y);
			if (href == null) {
				return;
			}
			final Menu menu = new Menu(text);
			menu.addListener(SWT.Hide, e -> text.getDisplay().asyncExec(menu::dispose));
			final PopupMenuBuilder target = new PopupMenuBuilder(menu, new DialogHost(text.getShell()));
			handler.populateLinkMenu(href, null, target, text);
			target.finish();
			menu.setLocation(event.x, event.y);
			menu.setVisible(true);
			return;
		}
		final String href = LinkHitTest.getLinkAt(text, event.x, event.y);
		if (event.type == SWT.MouseMove) {
			text.setCursor(href != null ? text.getDisplay().getSystemCursor(SWT.CURSOR_HAND) : null);
			text.setToolTipText(href != null ? handler.getLinkTooltip(href) : null);
		} else if (href != null && event.button == 1 && text.getSelectionCount() == 0) {
			handler.onLinkClicked(href, null);
		}
	}
}
