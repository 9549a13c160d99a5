/*
 * Keeps two start times, set by start() and beginScan(), which endScan() subtracts from the
 * current time to log both durations.
 */
package norterex;

/**
 * Times a scanner's life and its scans, for the log.
 */
public final class ScanSession {
    private long startMillis;
    private long scanStartMillis;

    public void start() {
        startMillis = TimeUtils.currentTimeMillis();
    }

    public void beginScan() {
        scanStartMillis = TimeUtils.currentTimeMillis();
    }

    public void endScan() {
        // Skips reading the clock and building the message when debug logging is off.
        if (StatusScanner.log.isDebugEnabled()) {
            final long now = TimeUtils.currentTimeMillis();
            StatusScanner.log.debug("Scan took " + (now - scanStartMillis) + "ms, " + (now - startMillis) + "ms since the scanner was created.");
        }
    }
}
