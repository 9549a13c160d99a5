package norterex;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Repository paths with a value each, such as a filter's roots with their modes or a scan's
 * directories with their actions.
 */
public final class PathTree {
    private final Map<RepoPath, Object> values = new LinkedHashMap<>();

    public void put(@NotNull final RepoPath path, @NotNull final Object value) {
        values.put(path, value);
    }

    @Nullable
    public Object get(@NotNull final RepoPath path) {
        return values.get(path);
    }

    @NotNull
    public Set getPaths() {
        return values.keySet();
    }

    /**
     * The paths that have no ancestor in the tree, with their values.
     */
    @NotNull
    public Map getRoots() {
        final Map<RepoPath, Object> roots = new LinkedHashMap<>();
        for (Map.Entry<RepoPath, Object> entry : values.entrySet()) {
            boolean nested = false;
            for (RepoPath parent = entry.getKey().getParent(); parent != null && !nested; parent = parent.getParent()) {
                nested = values.containsKey(parent);
            }
            if (!nested) {
                roots.put(entry.getKey(), entry.getValue());
            }
        }
        return roots;
    }
}
