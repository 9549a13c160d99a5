package norterex;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.eclipse.jgit.dircache.DirCache;
import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.lib.RepositoryCache;
import org.eclipse.jgit.lib.StoredConfig;
import org.eclipse.jgit.storage.file.FileRepositoryBuilder;
import org.eclipse.jgit.util.FS;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An open JGit repository with the facts a status scan asks of it, and helpers to find and open
 * repositories on disk.
 */
public class RepositoryContext implements WorkTreeProvider {
    public static final RepoPath DOT_GIT = RepoPath.fromRelative(Constants.DOT_GIT);

    private final Repository repository;

    public RepositoryContext(@NotNull final Repository repository) {
        this.repository = repository;
    }

    @NotNull
    public Repository getRepository() {
        return repository;
    }

    public boolean hasWorkTree() {
        return !repository.isBare();
    }

    public File getWorkTree() {
        return repository.getWorkTree();
    }

    @Override
    public File getWorkTreeDir() {
        return getWorkTree();
    }

    public File getGitDir() {
        return repository.getDirectory();
    }

    public StoredConfig getConfig() {
        return repository.getConfig();
    }

    public FS getFileSystem() {
        return repository.getFS();
    }

    /**
     * Git-LFS is on when its clean filter is configured or the repository holds LFS objects.
     */
    public boolean isLfsEnabled() {
        return getConfig().getString("filter", "lfs", "clean") != null || new File(getCommonDir(getGitDir()), "lfs").isDirectory();
    }

    /**
     * Reads the index from disk; null for a bare repository.
     */
    @Nullable
    public IndexFile getIndex(final boolean mustExist) throws IOException {
        if (!hasWorkTree()) {
            return null;
        }
        final File indexFile = repository.getIndexFile();
        if (mustExist && !indexFile.exists()) {
            return new IndexFile(DirCache.newInCore(), indexFile);
        }
        return new IndexFile(DirCache.read(indexFile, getFileSystem()), indexFile);
    }

    public static boolean getConfigBoolean(@NotNull final Repository repository, final String section, final String name, final boolean def) {
        return repository.getConfig().getBoolean(section, name, def);
    }

    /**
     * The directory shared by all work trees of a repository: for a linked work tree the one its
     * commondir file names, else the git directory itself.
     */
    @NotNull
    public static File getCommonDir(@NotNull final File gitDir) {
        final File commonDirFile = new File(gitDir, "commondir");
        if (commonDirFile.isFile()) {
            try {
                final String path = new String(Files.readAllBytes(commonDirFile.toPath()), StandardCharsets.UTF_8).trim();
                final File commonDir = new File(path);
                return commonDir.isAbsolute() ? commonDir : new File(gitDir, path);
            } catch (IOException e) {
                return gitDir;
            }
        }
        return gitDir;
    }

    /**
     * The git directory of the work tree at the given directory (a .git directory or a .git file
     * pointing elsewhere), or null.
     */
    @Nullable
    public static File findGitDir(@NotNull final File workTree) {
        final File dotGit = new File(workTree, Constants.DOT_GIT);
        if (dotGit.isDirectory()) {
            return dotGit;
        }
        if (!dotGit.isFile()) {
            return null;
        }
        try {
            final String content = new String(Files.readAllBytes(dotGit.toPath()), StandardCharsets.UTF_8).trim();
            if (!content.startsWith("gitdir:")) {
                return null;
            }
            final File gitDir = new File(content.substring("gitdir:".length()).trim());
            return gitDir.isAbsolute() ? gitDir : new File(workTree, gitDir.getPath());
        } catch (IOException e) {
            return null;
        }
    }

    public static boolean isRepositoryDir(@NotNull final File workTree, @NotNull final FS fileSystem) {
        final File gitDir = findGitDir(workTree);
        return gitDir != null && RepositoryCache.FileKey.isGitRepository(gitDir, fileSystem);
    }

    @NotNull
    public static Repository openRepository(@NotNull final File workTree, @NotNull final FS fileSystem) throws IOException, StreamException {
        final File gitDir = findGitDir(workTree);
        if (gitDir == null) {
            throw new StreamException("No Git repository at " + workTree);
        }
        return new FileRepositoryBuilder().setFS(fileSystem).setGitDir(gitDir).setWorkTree(workTree).setMustExist(true).build();
    }
}
