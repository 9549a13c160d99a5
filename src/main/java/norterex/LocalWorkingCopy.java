package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The working copy of a repository on disk: its directory and the commit HEAD is at.
 */
public final class LocalWorkingCopy {
    @NotNull
    private final GitRepository repository;

    LocalWorkingCopy(@NotNull GitRepository repository) {
        this.repository = repository;
    }

    @NotNull
    public File getDirectory() {
        return repository.getWorkTree();
    }

    /**
     * Null before the first commit.
     */
    @Nullable
    public ShaSource getHeadCommit() {
        return repository.getHeadSha();
    }
}
