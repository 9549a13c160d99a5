package norterex;

/**
 * Follows the progress of a long-running job and tells it when the user cancelled it.
 */
public interface ProgressMonitor extends OperationMonitor {
    ProgressMonitor NONE = () -> false;

    boolean isCancelled();

    /**
     * Throws CancellationException once the job was cancelled.
     */
    default void checkCancelled() {
        if (isCancelled()) {
            throw new java.util.concurrent.CancellationException();
        }
    }
}
