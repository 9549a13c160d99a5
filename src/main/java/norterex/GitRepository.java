package norterex;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.eclipse.jgit.dircache.DirCache;
import org.eclipse.jgit.dircache.DirCacheEditor;
import org.eclipse.jgit.dircache.DirCacheEntry;
import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.FileMode;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.ObjectInserter;
import org.eclipse.jgit.lib.ObjectLoader;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.submodule.SubmoduleWalk;
import org.eclipse.jgit.treewalk.TreeWalk;
import org.eclipse.jgit.util.FS;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A repository the Changes view reads from and stages into: a path's content in the index or a
 * commit, its submodule entries, and the index entry a staged hunk replaces.
 */
public final class GitRepository extends ViewContext implements AutoCloseable {
    private GitRepository(@NotNull Repository repository) {
        super(repository);
    }

    @NotNull
    public static GitRepository open(@NotNull RepositoryRoot repository) throws IOException, StreamException {
        return new GitRepository(RepositoryContext.openRepository(repository.getDirectory(), FS.DETECTED));
    }

    @NotNull
    public LocalWorkingCopy getWorkingCopy() {
        return new LocalWorkingCopy(this);
    }

    public boolean contains(@NotNull RepoPath path, @NotNull CommitRef revision) {
        return findEntry(path, revision) != null;
    }

    /**
     * Whether HEAD has the path.
     */
    public boolean isTracked(@NotNull RepoPath path) {
        return findEntry(path, CommitRef.HEAD) != null;
    }

    @NotNull
    public LoadResult getLoadResult(@NotNull RepoPath path, @NotNull CommitRef revision) {
        Pair<ObjectId, FileMode> entry = findEntry(path, revision);
        return entry != null && entry.getSecond() == FileMode.GITLINK ? LoadResult.SUBMODULE : LoadResult.LOADED;
    }

    /**
     * The submodule commit the path records at the revision (for null, the commit the submodule
     * has checked out), as an entry whose link target is the commit ID and whose time is the
     * commit time; null when the submodule lacks that commit.
     */
    @Nullable
    public FileEntry findSubmoduleEntry(@NotNull RepoPath path, @Nullable CommitRef revision) {
        Pair<ObjectId, FileMode> entry = revision != null ? findEntry(path, revision) : null;
        if (revision != null && entry == null) {
            return null;
        }
        try (Repository submodule = SubmoduleWalk.getSubmoduleRepository(getWorkTree(), path.getRelativePath())) {
            ObjectId id = submodule == null ? null : entry != null ? entry.getFirst() : submodule.resolve(Constants.HEAD);
            if (id == null || !submodule.getObjectDatabase().has(id)) {
                return null;
            }
            try (RevWalk walk = new RevWalk(submodule)) {
                RevCommit commit = walk.parseCommit(id);
                File directory = submodule.getWorkTree();
                return new FileEntry(path, directory.toPath(), FileType.DIR, 0, commit.getCommitTime() * 1000L, 0, commit.name(), false);
            }
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * The blob's content; cached reads it whole into memory.
     */
    @NotNull
    public InputStream openContent(@NotNull RepoPath path, @NotNull CommitRef revision, boolean cached) throws StreamException {
        Pair<ObjectId, FileMode> entry = findEntry(path, revision);
        if (entry == null) {
            throw new StreamException(path + " is not in " + revision.getDisplayName() + ".");
        }
        try {
            ObjectLoader loader = getRepository().open(entry.getFirst(), Constants.OBJ_BLOB);
            return cached ? new ByteArrayInputStream(loader.getCachedBytes(Integer.MAX_VALUE)) : loader.openStream();
        } catch (IOException e) {
            throw new StreamException(e);
        }
    }

    /**
     * Writes the content as the path's index entry, keeping an existing entry's mode.
     */
    public void stage(@NotNull RepoPath path, @NotNull byte[] content) throws IOException {
        ObjectId blob;
        try (ObjectInserter inserter = getRepository().newObjectInserter()) {
            blob = inserter.insert(Constants.OBJ_BLOB, content);
            inserter.flush();
        }
        DirCache index = getRepository().lockDirCache();
        DirCacheEntry old = index.getEntry(path.getRelativePath());
        DirCacheEditor editor = index.editor();
        editor.add(new DirCacheEditor.PathEdit(path.getRelativePath()) {
            @Override
            public void apply(DirCacheEntry entry) {
                entry.setFileMode(old != null ? old.getFileMode() : FileMode.REGULAR_FILE);
                entry.setObjectId(blob);
                entry.setLength(content.length);
            }
        });
        editor.commit();
    }

    @Override
    public void close() {
        getRepository().close();
    }

    /**
     * The object and mode of the path in the index, HEAD or a commit; null when absent.
     */
    @Nullable
    private Pair<ObjectId, FileMode> findEntry(@NotNull RepoPath path, @NotNull CommitRef revision) {
        try {
            if (revision == CommitRef.INDEX) {
                DirCacheEntry entry = getRepository().readDirCache().getEntry(path.getRelativePath());
                return entry != null ? new Pair<>(entry.getObjectId(), entry.getFileMode()) : null;
            }
            String commit = revision == CommitRef.HEAD ? Constants.HEAD : revision.getShaSource().getSha();
            ObjectId tree = getRepository().resolve(commit + "^{tree}");
            if (tree == null) {
                return null;
            }
            try (TreeWalk walk = TreeWalk.forPath(getRepository(), path.getRelativePath(), tree)) {
                return walk != null ? new Pair<>(walk.getObjectId(0), walk.getFileMode(0)) : null;
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
