package norterex;

/**
 * Runs before a scan walks the disk, so that memory left by earlier scans is given back first.
 */
final class Cleanup {
    private Cleanup() {
    }

    static void run() {
        System.gc();
    }
}
