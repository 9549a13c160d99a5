package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Menu action that opens a URL with the desktop's browser; the description is the status text.
 */
class OpenBrowserAction extends Action {
	final String url;

	OpenBrowserAction(@NotNull String label, @NotNull String url, @NotNull String description, @NotNull DialogHost host) {
		super(label);
		this.url = url;
		setDescription(description);
	}

	@Override
	protected void execute() {
		Browser.open(url);
	}
}
