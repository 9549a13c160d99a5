package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A menu action of the log window that works on its panel context: enabled and visible by rules
 * on it, performed on it.
 */
abstract class LogPanelAction extends Item {
	private final LogPanelContext panel;

	protected LogPanelAction(@NotNull LogPanelContext panel) {
		this.panel = panel;
	}

	/**
	 * Applies the rules to the panel's current state; call it when the panel's selection changed.
	 */
	public final void updateState() {
		setEnabled(isEnabled(panel));
		setVisible(isVisible(panel));
	}

	protected abstract boolean isEnabled(@NotNull LogPanelContext context);

	protected abstract boolean isVisible(@NotNull Object context);

	protected abstract void perform(@NotNull Object context);

	@Override
	protected void perform() {
		perform(panel);
	}
}
