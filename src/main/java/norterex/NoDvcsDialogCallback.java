package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Answers the "No DVCS Configured" question: "Open Preferences" opens the Settings dialog.
 */
final class NoDvcsDialogCallback extends OptionHandler {
	private final DialogHost owner;

	/**
	 * @param controller the controller that asked
	 * @param owner      the window the Settings dialog opens over
	 */
	NoDvcsDialogCallback(@NotNull MainFrameController controller, @NotNull DialogHost owner) {
		this.owner = owner;
	}

	@Override
	protected void onOk() {
		new SettingsAction(owner).select();
	}
}
