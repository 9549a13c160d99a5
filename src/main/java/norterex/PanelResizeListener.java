package norterex;

import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.jetbrains.annotations.NotNull;

/**
 * Redraws a {@link LinkedTextPanel}'s texts when its content panel gets a new size, so they are
 * painted wrapped at the new width.
 */
final class PanelResizeListener extends ControlAdapter {
	private final LinkedTextPanel owner;

	PanelResizeListener(@NotNull LinkedTextPanel owner) {
		this.owner = owner;
	}

	@Override
	public void controlResized(ControlEvent e) {
		owner.redrawTexts();
	}
}
