/*
 * Row extension that forwards painting, mouse, drag and drop callbacks to a RowExtensionHandler,
 * but only while the holder has a node cache. Repository-based callbacks pass the cache's current
 * repository. Drag and drop callbacks pass a node built from the cache's selected commit. When
 * either is missing, the extension returns false or an empty list instead of calling the handler.
 * The cache is looked up on every call, so the extension follows cache changes.
 */
package norterex;

import java.util.Collections;
import java.util.List;

import org.eclipse.swt.graphics.GC;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class NodeCacheFilter implements RowExtension {
    @NotNull
    private final NodeCacheHolder repository;
    @NotNull
    private final RowExtensionHandler handler;

    public NodeCacheFilter(@NotNull RowExtensionHandler handler, @NotNull NodeCacheHolder repository) {
        this.handler = handler;
        this.repository = repository;
    }

    @Override
    public boolean isApplicable(@NotNull RowContext context) {
        RepositoryRoot repo = this.currentRepository();
        return repo != null && this.handler.supportsAction(repo, context);
    }

    @NotNull
    public List filterItems(@NotNull FocusedFile selection, @NotNull RowContext context) {
        // Only the presence of a repository is checked; the handler receives the selection, not
        // the repository.
        return this.currentRepository() != null ? this.handler.getItems(selection, context) : Collections.emptyList();
    }

    @Override
    public boolean paint(int x, int y, InputEvent event, GC gc) {
        RepositoryRoot repo = this.currentRepository();
        // False means the handler did not paint, which includes the case where no repository is
        // loaded.
        return repo != null && this.handler.paintItem(repo, x, y, event, gc);
    }

    @Override
    public boolean visit(@NotNull InputEvent event, @NotNull Visitor visitor) {
        RepositoryRoot repo = this.currentRepository();
        return repo != null && this.handler.handleMouse(repo, event, visitor);
    }

    @Override
    public boolean canDrag(@NotNull InputEvent event) {
        SelectionNode node = this.selectedNode();
        return node != null && this.handler.canDrag(node, event);
    }

    @Override
    public boolean startDrag(@NotNull InputEvent event, @NotNull PopupMenuBuilder target) {
        SelectionNode node = this.selectedNode();
        return node != null && this.handler.startDrag(node, event, target);
    }

    @Override
    public boolean drop(@NotNull Object data, int operation, @NotNull PopupMenuBuilder target, boolean treeActive) {
        SelectionNode node = this.selectedNode();
        return node != null && this.handler.drop(node, data, operation, target, treeActive);
    }

    @Nullable
    private RepositoryRoot currentRepository() {
        NodeCache nodeCache = repository.getNodeCache();
        return nodeCache != null ? nodeCache.getRepository() : null;
    }

    @Nullable
    private SelectionNode selectedNode() {
        NodeCache nodeCache = repository.getNodeCache();
        CommitEntry selected = nodeCache != null ? nodeCache.getSelectedCommit() : null;
        // A node exists only when the cache has a selected commit; it pairs that commit's id with
        // the cache's repository.
        return selected != null ? SelectionNode.of(nodeCache.getRepository(), selected.getCommitId()) : null;
    }

    // Untyped override delegating to the typed variant.
    @Override
    @NotNull
    public List filterItems(@NotNull Object item, @NotNull RowContext context) {
        return filterItems((FocusedFile) item, context);
    }
}
