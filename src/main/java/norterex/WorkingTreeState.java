package norterex;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.NoSuchFileException;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jgit.dircache.DirCacheEntry;
import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.FileMode;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.Repository;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * How the work tree stands against the index, from a quick look at each entry's stat data: an
 * entry is MISSING, MODIFIED (its stat data or, for a submodule, its checked-out commit differs)
 * or UNCHANGED. A scan entry's working-tree state is a WorkingTreeState too: it carries only the
 * entry's {@link WorkingTreeStatus}.
 */
public final class WorkingTreeState {
    /**
     * Whether tracked directories that are gone from disk are reported.
     */
    public static boolean reportMissingDirectories = true;

    private final Map<RepoPath, ChangeKind> kinds;
    private final boolean tracksEntries;
    private final WorkingTreeStatus status;

    private WorkingTreeState(@NotNull final Map<RepoPath, ChangeKind> kinds, final boolean tracksEntries, @Nullable final WorkingTreeStatus status) {
        this.kinds = kinds;
        this.tracksEntries = tracksEntries;
        this.status = status;
    }

    /**
     * The working-tree state of one scan entry.
     */
    public WorkingTreeState(@NotNull final WorkingTreeStatus status) {
        this(Collections.emptyMap(), false, status);
    }

    public WorkingTreeStatus getStatus() {
        return status;
    }

    /**
     * @param readSubmodules whether a submodule's checked-out commit is compared with its entry
     */
    @NotNull
    public static WorkingTreeState load(@NotNull final IndexView index, final boolean readSubmodules, @NotNull final TransitionId id) throws StreamException {
        final Map<RepoPath, ChangeKind> kinds = new HashMap<>();
        for (DirCacheEntry entry : index.getSnapshot().getEntries()) {
            if (entry.getStage() != DirCacheEntry.STAGE_0 || entry.isSkipWorkTree()) {
                continue;
            }
            final File file = new File(index.getWorkTree(), entry.getPathString());
            final BasicFileAttributes attributes;
            try {
                attributes = Files.readAttributes(file.toPath(), BasicFileAttributes.class, LinkOption.NOFOLLOW_LINKS);
            } catch (NoSuchFileException e) {
                kinds.put(RepoPath.fromRelative(entry.getPathString()), ChangeKind.MISSING);
                continue;
            } catch (IOException e) {
                throw new StreamException("Cannot read " + file, e);
            }
            final ChangeKind kind;
            if (entry.getFileMode() == FileMode.GITLINK) {
                kind = readSubmodules && isSubmoduleModified(file, entry.getObjectId(), index) ? ChangeKind.MODIFIED : ChangeKind.UNCHANGED;
            } else {
                final boolean same = attributes.size() == entry.getLength() && attributes.lastModifiedTime().toMillis() == entry.getLastModifiedInstant().toEpochMilli();
                kind = same ? ChangeKind.UNCHANGED : ChangeKind.MODIFIED;
            }
            kinds.put(RepoPath.fromRelative(entry.getPathString()), kind);
        }
        return new WorkingTreeState(kinds, true, null);
    }

    private static boolean isSubmoduleModified(@NotNull final File dir, @NotNull final ObjectId recorded, @NotNull final IndexView index) {
        if (!RepositoryContext.isRepositoryDir(dir, index.getFileSystem())) {
            return false;
        }
        try (Repository submodule = RepositoryContext.openRepository(dir, index.getFileSystem())) {
            final ObjectId head = submodule.resolve(Constants.HEAD);
            return head != null && !head.equals(recorded);
        } catch (IOException | StreamException e) {
            return false;
        }
    }

    /**
     * A state that knows nothing of the index, for a directory whose index could not be read.
     */
    @NotNull
    public static WorkingTreeState forDirectory(@NotNull final File directory) {
        return new WorkingTreeState(Collections.emptyMap(), false, null);
    }

    @Nullable
    ChangeKind getKind(@NotNull final RepoPath path) {
        return kinds.get(path);
    }

    boolean tracksEntries() {
        return tracksEntries;
    }
}
