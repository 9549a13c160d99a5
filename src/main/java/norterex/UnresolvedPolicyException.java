package norterex;

/**
 * A tag exists already and its {@link TagOverwritePolicy} could not decide whether to overwrite it.
 */
public class UnresolvedPolicyException extends StreamException {

	public UnresolvedPolicyException() {
		super("The tag exists already and it is undecided whether to overwrite it.");
	}
}
