/*
 * Menu action that, when run, has its owning panel open mail composing for the stored address.
 */
package norterex;

class SendMailAction extends Action {
	final String address;
	final LinkedTextPanel owner;

	SendMailAction(LinkedTextPanel owner, String label, String address) {
		super(label);
		this.owner = owner;
		this.address = address;
	}

	@Override
	protected void execute() {
		owner.composeMail(address);
	}
}
