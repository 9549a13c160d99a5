package norterex;

import java.io.IOException;
import java.io.UncheckedIOException;

import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.lib.RepositoryState;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The repository a view or command works on.
 */
public class ViewContext extends RepositoryContext {
    public ViewContext(@NotNull final Repository repository) {
        super(repository);
    }

    /**
     * The commit HEAD is at, null before the first commit.
     */
    @Nullable
    public ShaSource getHeadSha() {
        try {
            final ObjectId id = getRepository().resolve(Constants.HEAD + "^{commit}");
            return id != null ? Ref.commit(id.name()) : null;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * The commit the revision (a ref, or a commit ID) stands for.
     */
    @NotNull
    public ShaSource resolveSha(@NotNull ShaNames revision) throws StreamException {
        try {
            final ObjectId id = getRepository().resolve(revision.getFullSha() + "^{commit}");
            if (id == null) {
                throw new StreamException("'" + revision.getFullSha() + "' is no commit.");
            }
            return Ref.commit(id.name());
        } catch (IOException e) {
            throw new StreamException(e);
        }
    }

    /**
     * The local branch HEAD is on, null if HEAD is detached.
     */
    @Nullable
    public Ref getCurrentBranch() {
        try {
            final String name = getRepository().getFullBranch();
            return name != null && name.startsWith(Constants.R_HEADS) ? Ref.of(name) : null;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public boolean isDetached() {
        return getCurrentBranch() == null;
    }

    /**
     * The message a squash merge left for its commit (.git/SQUASH_MSG), null if there is none.
     */
    @Nullable
    public String getSquashMessage() {
        try {
            return getRepository().readSquashCommitMsg();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Replaces the squash message; null removes it.
     */
    public void setSquashMessage(@Nullable String message) {
        try {
            getRepository().writeSquashCommitMsg(message);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Whether the index holds unresolved conflicts; null if no merge, rebase or the like is under
     * way and there are none.
     *
     * @param evenWithoutOperation whether conflicting entries count when no operation is under
     *                             way too (as after a squash merge)
     */
    @Nullable
    public ConflictStatus getConflictStatus(boolean evenWithoutOperation) {
        try {
            final Repository repository = getRepository();
            final boolean conflicts = repository.readDirCache().hasUnmergedPaths();
            final RepositoryState state = repository.getRepositoryState();
            final boolean underWay = state != RepositoryState.SAFE && state != RepositoryState.BARE;
            if (!underWay && !(evenWithoutOperation && conflicts)) {
                return null;
            }
            return new ConflictStatus(conflicts ? ConflictStatus.State.CONFLICTED : ConflictStatus.State.RESOLVED);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Whether git marks files assume-unchanged itself (core.ignoreStat), so a file that looks
     * unchanged may still be modified.
     */
    public boolean assumesModified() {
        return getRepository().getConfig().getBoolean("core", "ignorestat", false);
    }
}
