package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Whether a file is lockable through Git-LFS and the lock it has, if any.
 */
public final class LockStatus {
    public static final LockStatus NONE = new LockStatus(null, false);

    private final LfsLock lock;
    private final boolean lockable;

    public LockStatus(@Nullable final LfsLock lock, final boolean lockable) {
        this.lock = lock;
        this.lockable = lockable;
    }
}
