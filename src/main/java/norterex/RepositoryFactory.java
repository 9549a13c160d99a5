package norterex;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

import org.eclipse.jgit.storage.file.FileRepositoryBuilder;
import org.jetbrains.annotations.NotNull;

/**
 * Opens the Git repository of a directory for a session whose settings lie in the given project
 * directory.
 */
public final class RepositoryFactory {
    private final File projectDir;

    public RepositoryFactory(@NotNull final File projectDir) {
        this.projectDir = projectDir;
    }

    /**
     * Opens the repository whose work tree root is the directory; fails with an unchecked
     * exception when the directory is none.
     */
    @NotNull
    public ViewContext open(@NotNull final File dir) {
        final File workTree = dir.getAbsoluteFile();
        final File gitDir = RepositoryContext.findGitDir(workTree);
        if (gitDir == null) {
            throw new IllegalArgumentException("Not the root of a Git repository: " + dir);
        }
        try {
            return new ViewContext(new FileRepositoryBuilder().setGitDir(gitDir).setWorkTree(workTree).setMustExist(true).build());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
