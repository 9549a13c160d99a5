/*
 * Builds an SWT tree of the directories that contain the shown files, rebuilt from scratch on each
 * update. Before rebuilding it records the selected and expanded nodes so it can restore them.
 * Each item carries a DirNode, either taken from the caller's map or newly created. Selection
 * changes go to the registered FilesChangeHandlers, and focus changes go to
 * FilesLogView.onFocusChanged.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The Files view's directory tree: the directories of the shown files, under a root named after
 * the anchor.
 */
final class FilesTreeHost {
    private final FilesLogView view;
    private final DefaultFiles defaults;
    private final List<FilesChangeHandler> handlers = new ArrayList<>();
    private Tree tree;
    /**
     * Mirrors the disabled state set by setRefreshMarked.
     */
    private boolean refreshMarked;

    FilesTreeHost(@NotNull FilesLogView view, @NotNull DefaultFiles defaults) {
        this.view = view;
        this.defaults = defaults;
    }

    void createControl(@NotNull Composite parent) {
        tree = new Tree(parent, SWT.SINGLE);
        tree.addListener(SWT.Selection, e -> {
            // Handlers are called over a copy, so one may register another during dispatch.
            for (FilesChangeHandler handler : new ArrayList<>(handlers)) {
                handler.directorySelected();
            }
        });
        tree.addListener(SWT.FocusIn, e -> FilesLogView.onFocusChanged(view));
        tree.addListener(SWT.FocusOut, e -> FilesLogView.onFocusChanged(view));
    }

    void addChangeHandler(@NotNull FilesChangeHandler handler) {
        handlers.add(handler);
    }

    @NotNull
    Control getControl() {
        return tree;
    }

    boolean isActive() {
        return tree.isFocusControl();
    }

    /**
     * The selected directory, null when none is.
     */
    @Nullable
    DirNode getTreeNode() {
        final TreeItem[] selection = tree.getSelection();
        // Only the first selected item counts; update gives every item a node as data, taken from
        // the caller's map or created as a DirNode.
        return selection.length > 0 ? (DirNode) selection[0].getData() : null;
    }

    @NotNull
    Collection<DirNode> getExpandedNodes() {
        final List<DirNode> expanded = new ArrayList<>();
        collectExpanded(tree.getItems(), expanded);
        return expanded;
    }

    private static void collectExpanded(TreeItem[] items, List<DirNode> expanded) {
        for (TreeItem item : items) {
            if (item.getExpanded()) {
                expanded.add((DirNode) item.getData());
            }
            // Recurses into collapsed items too, so a directory left expanded under a collapsed
            // parent still counts as expanded.
            collectExpanded(item.getItems(), expanded);
        }
    }

    boolean isRefreshMarked() {
        return refreshMarked;
    }

    /**
     * Greys the tree out while its content waits for a refresh.
     */
    void setRefreshMarked(boolean refreshMarked) {
        this.refreshMarked = refreshMarked;
        tree.setEnabled(!refreshMarked);
    }

    /**
     * Shows the directories of the files, selects treeKey (else keeps the selected directory,
     * else the root) and expands the expanded keys (without a tree key also those expanded
     * before), or everything while a filter is on.
     */
    void update(@NotNull List files, @NotNull Map nodes, @Nullable RepoPath treeKey, @NotNull Set expandedKeys, boolean filtered, boolean viewStaged, @Nullable Anchor anchor) {
        // Selection and expansion are read before removeAll, which destroys the items they live
        // on.
        final DirNode selected = getTreeNode();
        final Set<RepoPath> wasExpanded = new HashSet<>();
        for (DirNode node : getExpandedNodes()) {
            wasExpanded.add(node.getKey());
        }
        // The selection target is treeKey first, then the previously selected directory, then the
        // root.
        final RepoPath selectKey = treeKey != null ? treeKey : selected != null ? selected.getKey() : RepoPath.ROOT;
        // TreeSet sorts the path strings, so when a parent's string is a prefix of its child's the
        // parent comes first and its TreeItem exists when the child is added; a child whose parent
        // is not yet built lands at the top level.
        final Set<String> directories = new TreeSet<>();
        directories.add(RepoPath.ROOT.getPath());
        for (Object file : files) {
            // Walks each file's ancestors until getParent returns null, adding every ancestor
            // directory once.
            for (RepoPath parent = ((FileItem) file).getPath().getParent(); parent != null; parent = parent.getParent()) {
                directories.add(parent.getPath());
            }
        }
        tree.setRedraw(false);
        try {
            tree.removeAll();
            final Map<RepoPath, TreeItem> items = new HashMap<>();
            for (String directory : directories) {
                // Drops the first character of the stored string before turning it back into a
                // RepoPath.
                final RepoPath path = RepoPath.fromRelative(directory.substring(1));
                final TreeItem parentItem = path.isRoot() ? null : items.get(path.getParent());
                final TreeItem item = parentItem != null ? new TreeItem(parentItem, SWT.NONE) : new TreeItem(tree, SWT.NONE);
                item.setText(path.isRoot() ? Anchor.toLabel(anchor) : path.getName());
                final Object node = nodes.get(path);
                item.setData(node != null ? node : new DirNode(path));
                items.put(path, item);
            }
            for (Map.Entry<RepoPath, TreeItem> entry : items.entrySet()) {
                final RepoPath path = entry.getKey();
                // An item is expanded if a filter is on, if its key was passed in, if it was
                // expanded before and no treeKey was given, or if it is the root and expandRoot is
                // set; e.g. with a treeKey given, earlier expansion is ignored.
                entry.getValue().setExpanded(filtered || expandedKeys.contains(path) || treeKey == null && wasExpanded.contains(path) || path.isRoot() && defaults.expandRoot);
            }
            final TreeItem selectItem = items.get(selectKey);
            // If the target directory no longer contains any shown file, the selection falls back
            // to the root item.
            tree.setSelection(selectItem != null ? selectItem : items.get(RepoPath.ROOT));
        } finally {
            // Redraw is turned back on even if rebuilding throws.
            tree.setRedraw(true);
        }
    }
}
