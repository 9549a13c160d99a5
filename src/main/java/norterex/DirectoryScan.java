package norterex;

import java.util.HashSet;
import java.util.Set;

/**
 * A directory's scan in progress: its task, whether it was skipped, and the names found missing
 * in it.
 */
final class DirectoryScan {
    final ScanTask task;
    boolean skipped;
    final Set<String> missingNames = new HashSet<>();

    DirectoryScan(final ScanTask task) {
        this.task = task;
    }
}
