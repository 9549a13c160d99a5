package norterex;

/**
 * Menu action that opens a URL with the desktop's browser; the description is the status text.
 */
class OpenBrowserAction extends Action {
	final String url;

	OpenBrowserAction(String label, String url, String description, DialogHost host) {
		super(label);
		this.url = url;
		setDescription(description);
	}

	@Override
	protected void execute() {
		Browser.open(url);
	}
}
