/*
 * Exposes a ProgressMonitor as a CancelCheck by forwarding each cancellation query to the monitor.
 */
package norterex;

public final class CancelCheckAdapter implements CancelCheck {
    private final ProgressMonitor monitor;

    public CancelCheckAdapter(ProgressMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public boolean isCancelled() {
        return monitor.isCancelled();
    }
}
