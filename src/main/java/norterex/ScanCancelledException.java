package norterex;

/**
 * Thrown to abort a running scan after it was cancelled.
 */
public class ScanCancelledException extends RuntimeException {

	public ScanCancelledException() {
		super("Scan cancelled.");
	}
}
