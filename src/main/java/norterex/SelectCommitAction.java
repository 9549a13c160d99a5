package norterex;

/**
 * Menu action that navigates the owner to the stored commit ID.
 */
class SelectCommitAction extends Action {
	final String commitId;
	final LinkedTextPanel owner;

	SelectCommitAction(LinkedTextPanel owner, String label, String commitId) {
		this.owner = owner;
		this.commitId = commitId;
		super(label);
	}

	@Override
	protected void execute() {
		owner.navigateTo(commitId);
	}
}
