/*
 * Turns paths under the work tree into repository paths and checks each one against the index. The
 * consistent flag becomes false when the index resolves the same differently named entry for two
 * converted paths, and it never turns back to true.
 */
package norterex;

import java.io.File;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Maps paths found under a work tree to repository paths, and notices when two different names
 * on disk fold onto the same index path.
 */
final class PathConverter {
    private final Path workPath;
    private final IndexState indexState;
    private final Boolean precomposeUnicode;
    private final Set<RepoPath> converted = new HashSet<>();
    private boolean consistent = true;

    PathConverter(@NotNull final Path workPath, @NotNull final IndexState indexState, @Nullable final Boolean precomposeUnicode) {
        this.workPath = workPath;
        this.indexState = indexState;
        this.precomposeUnicode = precomposeUnicode;
    }

    @NotNull
    RepoPath toRepoPath(@NotNull final Path path) {
        final Path relative = workPath.relativize(path);
        // Uses forward slashes whatever the platform separator; an empty name is the work tree
        // itself and becomes ROOT.
        final String name = StatusScanner.pathToString(relative, precomposeUnicode).replace(File.separatorChar, '/');
        final RepoPath repoPath = name.isEmpty() ? RepoPath.ROOT : RepoPath.fromRelative(name);
        final IndexEntry entry = indexState.lookup(repoPath).getEntry(true);
        // Only entries whose stored path differs from the computed one are recorded; the second
        // such match on the same entry clears the consistent flag.
        if (entry != null && !entry.getPath().equals(repoPath) && !converted.add(entry.getPath())) {
            consistent = false;
        }
        return repoPath;
    }

    boolean isConsistent() {
        return consistent;
    }
}
