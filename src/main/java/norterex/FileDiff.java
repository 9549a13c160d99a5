package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * A changed file, with its rename if it is one side of a rename.
 */
public interface FileDiff extends FileNode {
    @Nullable
    RenameInfo getRename();
}
