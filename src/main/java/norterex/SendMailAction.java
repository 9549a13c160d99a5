package norterex;

/**
 * Menu action created for mailto links; the address is the text after the prefix.
 */
class SendMailAction extends Action {
	final String address;
	final LinkedTextPanel owner;

	SendMailAction(LinkedTextPanel owner, String label, String address) {
		this.owner = owner;
		this.address = address;
		super(label);
	}

	@Override
	protected void execute() {
		owner.openCommit(address);
	}
}
