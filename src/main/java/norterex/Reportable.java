package norterex;

/**
 * A failure that tells in one line what went wrong, for the log and for reports.
 */
public interface Reportable {
	String getSummary();
}
