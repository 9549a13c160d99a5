package norterex;

import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the Files view showed for an anchor when it switched away: the file paths in order, the
 * selected directory, the selected files and the expanded directories.
 */
final class StateSnapshot {
    final List files;
    @Nullable
    final RepoPath treeKey;
    final Set selectedKeys;
    final Set expandedKeys;

    StateSnapshot(@NotNull List files, @Nullable RepoPath treeKey, @NotNull Set selectedKeys, @NotNull Set expandedKeys) {
        this.files = files;
        this.treeKey = treeKey;
        this.selectedKeys = selectedKeys;
        this.expandedKeys = expandedKeys;
    }
}
