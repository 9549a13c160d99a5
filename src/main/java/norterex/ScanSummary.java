package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The paths a scan covered: files, and directories with the action taken for them. A RECURSIVE
 * directory covers everything below it.
 */
public final class ScanSummary {
    private final PathTree tree = new PathTree();

    public void put(@NotNull final RepoPath path, @NotNull final DirectoryAction action) {
        tree.put(path, action);
    }

    public void add(@NotNull final RepoPath path) {
        tree.put(path, DirectoryAction.DEFAULT);
    }

    public boolean contains(@NotNull final RepoPath path) {
        if (tree.get(path) != null) {
            return true;
        }
        for (RepoPath parent = path.getParent(); parent != null; parent = parent.getParent()) {
            if (tree.get(parent) == DirectoryAction.RECURSIVE) {
                return true;
            }
        }
        return false;
    }

    @NotNull
    public PathTree getTree() {
        return tree;
    }
}
