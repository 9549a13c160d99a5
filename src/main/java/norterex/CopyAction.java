package norterex;

/**
 * Menu action that puts a link's text (a commit ID, an email address, a URL) on the clipboard.
 */
class CopyAction extends Action {
	final String text;
	final LinkedTextPanel owner;

	CopyAction(LinkedTextPanel owner, String label, String text) {
		super(label);
		this.owner = owner;
		this.text = text;
	}

	@Override
	protected void execute() {
		DpiScale.copyToClipboard(text, owner.panel.getDisplay());
	}
}
