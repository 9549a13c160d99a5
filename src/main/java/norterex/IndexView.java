/*
 * Holds a work tree directory, its file system, its configuration and an index snapshot as one
 * value for package code. The fields are set once and keep the references passed in.
 */
package norterex;

import java.io.File;

import org.eclipse.jgit.lib.StoredConfig;
import org.eclipse.jgit.util.FS;
import org.jetbrains.annotations.NotNull;

/**
 * An index snapshot seen from its work tree.
 */
public final class IndexView {
    private final File workTree;
    private final FS fileSystem;
    private final StoredConfig config;
    private final IndexSnapshot snapshot;

    /**
     * All four arguments are required; nothing here checks or derives them.
     */
    public IndexView(@NotNull final File workTree, @NotNull final FS fileSystem, @NotNull final StoredConfig config, @NotNull final IndexSnapshot snapshot) {
        this.workTree = workTree;
        this.fileSystem = fileSystem;
        this.config = config;
        this.snapshot = snapshot;
    }

    @NotNull
    File getWorkTree() {
        return workTree;
    }

    @NotNull
    FS getFileSystem() {
        return fileSystem;
    }

    @NotNull
    IndexSnapshot getSnapshot() {
        return snapshot;
    }
}
