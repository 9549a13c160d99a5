package norterex;

import java.util.Collections;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The Git-LFS locks of a repository by path. Locks are known only from an LFS server, which
 * NorteRex does not contact, so a loaded set is empty.
 */
public final class LfsLocks {
    private final Map<RepoPath, LfsLock> locks;

    private LfsLocks(@NotNull final Map<RepoPath, LfsLock> locks) {
        this.locks = locks;
    }

    @NotNull
    public static LfsLocks load(@NotNull final RepositoryContext context) {
        return new LfsLocks(Collections.emptyMap());
    }

    @Nullable
    public LfsLock getLock(@NotNull final RepoPath path) {
        return locks.get(path);
    }
}
