package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * A file's status: its index state against the base, its work-tree state, its extra flag and,
 * for a submodule, its version.
 */
public interface StatusEntry extends FileDiff {
    @Nullable
    ChangeType getIndexState();

    @Nullable
    WorkingTreeStatus getWorktreeState();

    @Nullable
    FileFlag getExtraFlag();

    @Nullable
    Version getSubmoduleVersion();
}
