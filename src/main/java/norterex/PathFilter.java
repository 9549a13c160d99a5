package norterex;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The part of a repository a scan covers: root paths, each taken with everything below it.
 */
public final class PathFilter {
    private final Map<RepoPath, Object> roots = new LinkedHashMap<>();
    private final PathNormalizer normalizer;

    public PathFilter(@NotNull final RepoPath root, @NotNull final PathFilterMode mode) {
        this(Collections.singletonMap(root, mode), false);
    }

    public PathFilter(@NotNull final Map roots, final boolean ignoreCase) {
        this.normalizer = PathNormalizer.forCaseSensitivity(ignoreCase);
        for (Map.Entry<RepoPath, Object> entry : ((Map<RepoPath, Object>) roots).entrySet()) {
            this.roots.put(normalizer.normalize(entry.getKey()), entry.getValue());
        }
    }

    @NotNull
    Map<RepoPath, Object> getRoots() {
        return roots;
    }

    /**
     * Whether every path the other filter takes is taken by this one.
     */
    public boolean contains(@NotNull final PathFilter other) {
        for (RepoPath root : other.roots.keySet()) {
            if (!accepts(root, false)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Whether the path lies at or below one of the roots.
     */
    public boolean accepts(@NotNull final RepoPath path, final boolean isFile) {
        final RepoPath key = normalizer.normalize(path);
        for (RepoPath root : roots.keySet()) {
            if (root.isAncestorOrSelf(key)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether a walk has to enter the directory: it is accepted or lies above a root.
     */
    public boolean includes(@NotNull final RepoPath path) {
        final RepoPath key = normalizer.normalize(path);
        for (RepoPath root : roots.keySet()) {
            if (key.isAncestorOrSelf(root) || root.isAncestorOf(key)) {
                return true;
            }
        }
        return false;
    }

    /**
     * RECURSIVE for an accepted directory; null for one the filter only passes through or leaves
     * out.
     */
    @Nullable
    public DirectoryAction getAction(@NotNull final RepoPath path, final boolean isFile) {
        return accepts(path, isFile) ? DirectoryAction.RECURSIVE : null;
    }

    @Override
    public String toString() {
        return roots.keySet().toString();
    }
}
