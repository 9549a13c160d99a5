/*
 * Menu action that, when run, asks its owning panel to navigate to the stored commit id.
 */
package norterex;

class SelectCommitAction extends Action {
	final String commitId;
	final LinkedTextPanel owner;

	SelectCommitAction(LinkedTextPanel owner, String label, String commitId) {
		super(label);
		this.owner = owner;
		this.commitId = commitId;
	}

	@Override
	protected void execute() {
		owner.navigateTo(commitId);
	}
}
