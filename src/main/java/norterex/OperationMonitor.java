package norterex;

/**
 * Tells a blocking repository operation (a checkout) whether the user cancelled it; every
 * {@link ProgressMonitor} is one.
 */
public interface OperationMonitor {
	boolean isCancelled();
}
