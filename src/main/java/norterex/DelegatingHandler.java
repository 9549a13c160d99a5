/*
 * Routes each ProviderHandler call to a single delegate, chosen per repository directory.
 * acceptsNode and acceptsCommit ask every delegate, keep the first that accepts and record it in a
 * map. Every other method looks up that mapping and, when no delegate is recorded, does nothing or
 * returns a default such as false, null, an empty list or a fixed label. A repository therefore
 * has to pass an accepts call before any other call reaches a delegate. Change events from any
 * delegate are fired again with this object as their source.
 */
package norterex;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.graphics.GC;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Delegates calls based on which repository it concerns.
 *
 * The idea is that each repo can have only one handler.
 */
public class DelegatingHandler implements ProviderHandler {

  /**
   * A fixed-size list over the constructor array, and its order decides which delegate wins.
   */
  private final List<ProviderHandler> handlers;
  private final ChangeSupport changeSupport = new ChangeSupport();

  /**
   * Keyed by directory, so different RepositoryRoot objects for the same directory share one
   * delegate. Every access synchronizes on this map.
   */
  private final Map<File, ProviderHandler> handlerByRepo = new HashMap<>();

  public DelegatingHandler(ProviderHandler... handlers) {
    this.handlers = Arrays.asList(handlers);

    for (ProviderHandler handler : handlers) {
      // Each delegate's change is reported to this object's listeners with this object as the
      // source, so those listeners never see the delegates themselves.
      handler.addListener(changeEvent -> changeSupport.fireChanged(DelegatingHandler.this));
    }
  }

  @Override
  public boolean acceptsNode(
      @NotNull CommitGraphLayout model,
      boolean supportsKnownPanelsOnly) {
    // If no delegate accepts, registerHandler drops any earlier mapping for the repository.
    ProviderHandler acceptingHandler = null;

    for (ProviderHandler handler : handlers) {
      // Every delegate is asked, but only those before the first acceptor get the caller's flag;
      // later ones get false. Example: with delegates A, B and C, a true flag, and B accepting, A
      // and B get true, C gets false, and B is recorded.
      boolean ok = handler.acceptsNode(model, acceptingHandler == null && supportsKnownPanelsOnly);
      if (ok && acceptingHandler == null) {
        // Each repo should have only one handler
        acceptingHandler = handler;
      }
    }

    // Remember the accepting handler for the repo
    return registerHandler(model.getRepository(), acceptingHandler);
  }

  @Override
  public boolean acceptsCommit(
      @NotNull CommitEntry commitEntry,
      @NotNull ViewContext viewContext,
      boolean onlyIfOpened,
      boolean purgedStorage) throws StreamException {
    ProviderHandler acceptingHandler = null;

    for (ProviderHandler handler : handlers) {
      // purgedStorage is handed on under the same rule. A StreamException from any delegate
      // propagates before registerHandler runs, so the mapping stays unchanged.
      boolean ok = handler.acceptsCommit(commitEntry, viewContext, onlyIfOpened, acceptingHandler == null && purgedStorage);
      if (ok && acceptingHandler == null) {
        // Each repo should have only one handler
        acceptingHandler = handler;
      }
    }

    // Remember the accepting handler for the repo
    return registerHandler(commitEntry.getRepository(), acceptingHandler);
  }

  /**
   * Forwards the commit to the handler registered for its repo.
   */
  @Override
  public void applyCommit(
      @NotNull CommitEntry entry,
      @NotNull CommitVisitor visitor) {
    // For a repository with no recorded delegate, the commit is ignored and the visitor is never
    // called.
    ProviderHandler repoHandler = findHandler(entry.getRepository());
    if (repoHandler != null)
      repoHandler.applyCommit(entry, visitor);
  }

  @Override
  @Nullable
  public ViewPanel createPanel(@NotNull RepositoryRoot repository, @NotNull PanelState state) {
    ProviderHandler repoHandler = findHandler(repository);
    // Null when no delegate is recorded for the repository.
    return repoHandler != null ? repoHandler.createPanel(repository, state) : null;
  }

  @Override
  @Nullable
  public EditorPanel createEditor(@NotNull RepositoryRoot repository, @NotNull EditorInput input) {
    ProviderHandler repoHandler = findHandler(repository);
    return repoHandler != null ? repoHandler.createEditor(repository, input) : null;
  }

  @Override
  @NotNull
  public final List<Item> collectItems(@NotNull RepositoryRoot providerRepo, @NotNull Set<InfoActionType> topics, @NotNull RefSnapshot refs, @NotNull Set<Integer> nodeIds) {

    ProviderHandler repoHandler = findHandler(providerRepo);
    // Empty when no delegate is recorded.
    return repoHandler != null ? repoHandler.collectItems(providerRepo, topics, refs, nodeIds) : Collections.emptyList();
  }

  @Override
  public final void populateItems(@NotNull RepositoryRoot commitsRepo, @NotNull List<Item> itemsToPopulate, @NotNull ValueConsumer sink) {
    ProviderHandler repoHandler = findHandler(commitsRepo);
    // Without a delegate, the sink is never called from here.
    if (repoHandler == null) {
      return;
    }

    repoHandler.populateItems(commitsRepo, itemsToPopulate, sink);
  }

  @Override
  public final void handleEvent(@NotNull GraphEvent event) {
    // Events for repositories with no recorded delegate are dropped.
    ProviderHandler repoHandler = findHandler(event.getRepository());
    if (repoHandler == null) {
      return;
    }

    repoHandler.handleEvent(event);
  }

  @Override
  public String getLabel(@NotNull RepositoryRoot repository) {
    ProviderHandler repoHandler = findHandler(repository);
    // Falls back to a fixed label when no delegate is recorded.
    return repoHandler != null ? repoHandler.getLabel(repository) : "Pull Request";
  }

  @Override
  public boolean supportsAction(@NotNull RepositoryRoot repository, @NotNull RowContext action) {
    ProviderHandler repoHandler = findHandler(repository);
    // The boolean queries below all short-circuit to false when no delegate is recorded.
    return repoHandler != null && repoHandler.supportsAction(repository, action);
  }

  @Override
  @NotNull
  public List<Item> getActions(@NotNull RepositoryRoot repository) {
    ProviderHandler repoHandler = findHandler(repository);
    return repoHandler != null ? repoHandler.getActions(repository) : Collections.emptyList();
  }

  @NotNull
  @Override
  public List<Item> getActionsFor(@NotNull RepositoryRoot repository, @NotNull ShaSource shaSource) {
    ProviderHandler repoHandler = findHandler(repository);
    return repoHandler != null ? repoHandler.getActionsFor(repository, shaSource) : Collections.emptyList();
  }

  @Override
  public void applyAction(@NotNull RepositoryRoot repository, @NotNull ShaSource shaSource, @NotNull Visitor options) {
    ProviderHandler repoHandler = findHandler(repository);
    if (repoHandler != null)
      repoHandler.applyAction(repository, shaSource, options);
  }

  @Override
  @Nullable
  public String describe(@NotNull RepositoryRoot repository, @NotNull Property value) {
    ProviderHandler repoHandler = findHandler(repository);
    return repoHandler != null ? repoHandler.describe(repository, value) : null;
  }

  @Override
  public boolean isEnabledFor(@NotNull RepositoryRoot repository, @NotNull ShaSource shaSource) {
    ProviderHandler repoHandler = findHandler(repository);
    return repoHandler != null && repoHandler.isEnabledFor(repository, shaSource);
  }

  @Override
  public boolean canRunFor(@NotNull RepositoryRoot repository, @NotNull ShaSource shaSource) {
    ProviderHandler repoHandler = findHandler(repository);
    return repoHandler != null && repoHandler.canRunFor(repository, shaSource);
  }

  @Override
  public boolean isAvailable(@NotNull RepositoryRoot repository, @NotNull Property value) {
    ProviderHandler repoHandler = findHandler(repository);
    return repoHandler != null && repoHandler.isAvailable(repository, value);
  }

  @Override
  public boolean isSupported(@NotNull RepositoryRoot repository, @NotNull Property value) {
    ProviderHandler repoHandler = findHandler(repository);
    return repoHandler != null && repoHandler.isSupported(repository, value);
  }

  @Override
  public boolean isAllowed(@NotNull RepositoryRoot repository, @NotNull Property value) {
    ProviderHandler repoHandler = findHandler(repository);
    return repoHandler != null && repoHandler.isAllowed(repository, value);
  }

  @NotNull
  @Override
  public List<NodeInfo> getNodes(@NotNull RepositoryRoot repository, @NotNull CommitNode commitNode) {

    ProviderHandler repoHandler = findHandler(repository);
    return repoHandler != null ? repoHandler.getNodes(repository, commitNode) : Collections.emptyList();
  }

  @Override
  public boolean containsAll(@NotNull RepositoryRoot repository, @NotNull List<Item> items) {
    ProviderHandler repoHandler = findHandler(repository);
    return repoHandler != null && repoHandler.containsAll(repository, items);
  }

  @Override
  public void addListener(@NotNull ChangeListener listener) {
    // Listeners attach to this object only; the delegates were wired to it in the constructor.
    changeSupport.addListener(listener);
  }

  @Override
  @NotNull
  public List<String> getItems(@NotNull FocusedFile focusedFile, @NotNull RowContext action) {
    // The delegate is found through the focused file's repository.
    ProviderHandler repoHandler = findHandler(focusedFile.getRepository());
    return repoHandler != null ? repoHandler.getItems(focusedFile, action) : Collections.emptyList();
  }

  @Override
  public boolean paintItem(@NotNull RepositoryRoot providerRepo, int nodeId, int nodeHeight, InputEvent event, GC gc) {
    ProviderHandler repoHandler = findHandler(providerRepo);
    // False means no delegate painted anything.
    return repoHandler != null && repoHandler.paintItem(providerRepo, nodeId, nodeHeight, event, gc);
  }

  @Override
  public boolean canDrag(@NotNull SelectionNode selectionNode, @NotNull InputEvent event) {
    // The methods that take a SelectionNode find their delegate through the node's repository.
    ProviderHandler repoHandler = findHandler(selectionNode.getRepository());
    return repoHandler != null && repoHandler.canDrag(selectionNode, event);
  }

  @Override
  public boolean handleMouse(@NotNull RepositoryRoot providerRepo, @NotNull InputEvent event, @NotNull Visitor options) {
    ProviderHandler repoHandler = findHandler(providerRepo);
    return repoHandler != null && repoHandler.handleMouse(providerRepo, event, options);
  }

  @Override
  public boolean startDrag(@NotNull SelectionNode selectionNode, @NotNull InputEvent event, @NotNull PopupMenuBuilder target) {
    ProviderHandler repoHandler = findHandler(selectionNode.getRepository());
    return repoHandler != null && repoHandler.startDrag(selectionNode, event, target);
  }

  @Override
  public boolean drop(@NotNull SelectionNode selectionNode, @NotNull Object data, int operation, @NotNull PopupMenuBuilder target, boolean treeActive) {
    ProviderHandler repoHandler = findHandler(selectionNode.getRepository());
    return repoHandler != null && repoHandler.drop(selectionNode, data, operation, target, treeActive);
  }

  @Override
  public boolean isReadOnly(@NotNull RepositoryRoot repository) {
    ProviderHandler repoHandler = findHandler(repository);
    // A repository with no recorded delegate is reported as not read-only.
    return repoHandler != null && repoHandler.isReadOnly(repository);
  }

  @Override
  public boolean canMove(@NotNull RepositoryRoot repository, @NotNull Ref ref, @Nullable Ref targetRef) {
    ProviderHandler repoHandler = findHandler(repository);
    return repoHandler != null && repoHandler.canMove(repository, ref, targetRef);
  }

  @Override
  public boolean canMoveNode(@NotNull SelectionNode selectionNode, @NotNull Ref ref, @Nullable Ref targetRef) {
    ProviderHandler repoHandler = findHandler(selectionNode.getRepository());
    return repoHandler != null && repoHandler.canMoveNode(selectionNode, ref, targetRef);
  }

  @Override
  public void moveNodes(@NotNull SelectionNode selectionNode, @NotNull List<Highlight> list, @NotNull MoveTarget moveTarget, @NotNull Placement placement) {
    ProviderHandler repoHandler = findHandler(selectionNode.getRepository());
    // Without a delegate the move request is ignored.
    if (repoHandler != null)
      repoHandler.moveNodes(selectionNode, list, moveTarget, placement);
  }

  @Override
  @Nullable
  public List<String> getNodeMenu(@NotNull SelectionNode selectionNode, @NotNull CommitNode commitNode) {
    ProviderHandler repoHandler = findHandler(selectionNode.getRepository());
    return repoHandler != null ? repoHandler.getNodeMenu(selectionNode, commitNode) : null;
  }

  @Override
  public String getCommitUrl(@NotNull RepositoryRoot repo, @NotNull ShaSource sha) {
    ProviderHandler repoHandler = findHandler(repo);
    // Null when no delegate is recorded.
    return repoHandler != null ? repoHandler.getCommitUrl(repo, sha) : null;
  }

  @Override
  public boolean supportsUrl(@NotNull RepositoryRoot repo, @NotNull String url) {
    ProviderHandler repoHandler = findHandler(repo);
    return repoHandler != null && repoHandler.supportsUrl(repo, url);
  }

  @Override
  @Nullable
  public ProviderHandler findRepoHandler(@NotNull RepositoryRoot repository) {
    // Null until an accepts call has registered a delegate for the repository.
    return findHandler(repository);
  }

  @Nullable
  private ProviderHandler findHandler(@NotNull RepositoryRoot repository) {
    // Synchronized so that lookups see a consistent map even while registerHandler runs on another
    // thread.
    synchronized (handlerByRepo) {
      return handlerByRepo.get(repository.getDirectory());
    }
  }

  /**
   * A null handler removes any earlier mapping, so the repo falls back to the defaults in every
   * forwarding method. The result tells whether a delegate accepted, and acceptsNode and
   * acceptsCommit report it.
   */
  private boolean registerHandler(@NotNull RepositoryRoot repository, @Nullable ProviderHandler handler) {
    synchronized (handlerByRepo) {
      File repoFile = repository.getDirectory();
      if (handler == null) {
        handlerByRepo.remove(repoFile);
      } else {
        handlerByRepo.put(repoFile, handler);
      }
    }

    // Reports only whether a delegate was given, not whether the map changed.
    return handler != null;
  }
}
