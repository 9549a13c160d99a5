package norterex;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Turns path filters into the path trees scans are started with.
 */
public final class PathFilters {
    private PathFilters() {
    }

    @NotNull
    public static PathTree of(@NotNull final PathFilter filter) {
        final PathTree tree = new PathTree();
        for (Map.Entry<RepoPath, Object> root : filter.getRoots().entrySet()) {
            tree.put(root.getKey(), root.getValue());
        }
        return tree;
    }
}
