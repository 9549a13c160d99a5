package norterex;

import java.util.HashMap;
import java.util.Map;

/**
 * Remembers which work-tree files hold Git-LFS content, by path.
 */
public final class LfsStateCache {
    private final Map<RepoPath, Boolean> lfsFiles = new HashMap<>();

    synchronized void put(final RepoPath path, final boolean lfs) {
        lfsFiles.put(path, lfs);
    }
}
