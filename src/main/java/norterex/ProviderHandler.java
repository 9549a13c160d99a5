/*
 * Defines the hooks through which a hosting provider extends the log of a repository it handles:
 * accepting nodes and commits, adding panels, editors, items, actions and rows, answering property
 * and move queries, and giving commit URLs. Each default is inert: predicates return false,
 * factories and lookups return null, lists are empty and void hooks do nothing, and getLabel's
 * "Pull Request" is the one fixed value. An implementation overrides only the hooks it supports
 * and inherits refusal for the rest.
 */
package norterex;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A hosting provider's handling of the repositories it accepts: the rows, actions and panels it
 * adds to their log. By default it accepts no repository and adds nothing; {@link
 * DelegatingHandler} picks one handler per repository.
 */
public interface ProviderHandler extends RowExtensionHandler {

  default boolean acceptsNode(@NotNull CommitGraphLayout model, boolean supportsKnownPanelsOnly) {
    return false;
  }

  /**
   * The throws clause lets an override fail with StreamException while reading the commit; the
   * default never throws and accepts no commit.
   */
  default boolean acceptsCommit(@NotNull CommitEntry commitEntry, @NotNull ViewContext viewContext, boolean onlyIfOpened, boolean purgedStorage) throws StreamException {
    return false;
  }

  default void applyCommit(@NotNull CommitEntry entry, @NotNull CommitVisitor visitor) {
  }

  @Nullable
  default ViewPanel createPanel(@NotNull RepositoryRoot repository, @NotNull PanelState state) {
    return null;
  }

  @Nullable
  default EditorPanel createEditor(@NotNull RepositoryRoot repository, @NotNull EditorInput input) {
    return null;
  }

  @NotNull
  default List<Item> collectItems(@NotNull RepositoryRoot providerRepo, @NotNull Set<InfoActionType> topics, @NotNull RefSnapshot refs, @NotNull Set<Integer> nodeIds) {
    return Collections.emptyList();
  }

  default void populateItems(@NotNull RepositoryRoot commitsRepo, @NotNull List<Item> itemsToPopulate, @NotNull ValueConsumer sink) {
  }

  default void handleEvent(@NotNull GraphEvent event) {
  }

  /**
   * The only default with a non-empty result, so every repository gets this same label unless the
   * handler overrides it.
   */
  default String getLabel(@NotNull RepositoryRoot repository) {
    return "Pull Request";
  }

  @NotNull
  default List<Item> getActions(@NotNull RepositoryRoot repository) {
    return Collections.emptyList();
  }

  @NotNull
  default List<Item> getActionsFor(@NotNull RepositoryRoot repository, @NotNull ShaSource shaSource) {
    return Collections.emptyList();
  }

  /**
   * Does nothing, so an action an override returns from getActionsFor has no effect unless
   * applyAction is overridden too.
   */
  default void applyAction(@NotNull RepositoryRoot repository, @NotNull ShaSource shaSource, @NotNull Visitor options) {
  }

  @Nullable
  default String describe(@NotNull RepositoryRoot repository, @NotNull Property value) {
    return null;
  }

  /**
   * Like the property queries below, this refuses by default, so an action or property stays off
   * for every repository until overridden.
   */
  default boolean isEnabledFor(@NotNull RepositoryRoot repository, @NotNull ShaSource shaSource) {
    return false;
  }

  default boolean canRunFor(@NotNull RepositoryRoot repository, @NotNull ShaSource shaSource) {
    return false;
  }

  default boolean isAvailable(@NotNull RepositoryRoot repository, @NotNull Property value) {
    return false;
  }

  default boolean isSupported(@NotNull RepositoryRoot repository, @NotNull Property value) {
    return false;
  }

  default boolean isAllowed(@NotNull RepositoryRoot repository, @NotNull Property value) {
    return false;
  }

  /**
   * The rows shown under the commit, such as the pull requests on it.
   */
  @NotNull
  default List<NodeInfo> getNodes(@NotNull RepositoryRoot repository, @NotNull CommitNode commitNode) {
    return Collections.emptyList();
  }

  default boolean containsAll(@NotNull RepositoryRoot repository, @NotNull List<Item> items) {
    return false;
  }

  /**
   * Drops the listener, so a handler that does not override this reports no changes to anyone.
   */
  default void addListener(@NotNull ChangeListener listener) {
  }

  /**
   * False by default, so a handler that accepts repositories without overriding this reports them
   * as writable.
   */
  default boolean isReadOnly(@NotNull RepositoryRoot repository) {
    return false;
  }

  /**
   * Refuses every move, and moveNodes below does nothing, so supporting moves takes overriding
   * both the checks and moveNodes.
   */
  default boolean canMove(@NotNull RepositoryRoot repository, @NotNull Ref ref, @Nullable Ref targetRef) {
    return false;
  }

  default boolean canMoveNode(@NotNull SelectionNode selectionNode, @NotNull Ref ref, @Nullable Ref targetRef) {
    return false;
  }

  default void moveNodes(@NotNull SelectionNode selectionNode, @NotNull List<Highlight> list, @NotNull MoveTarget moveTarget, @NotNull Placement placement) {
  }

  @Nullable
  default List<String> getNodeMenu(@NotNull SelectionNode selectionNode, @NotNull CommitNode commitNode) {
    return null;
  }

  @Nullable
  default String getCommitUrl(@NotNull RepositoryRoot repo, @NotNull ShaSource sha) {
    return null;
  }

  default boolean supportsUrl(@NotNull RepositoryRoot repo, @NotNull String url) {
    return false;
  }

  /**
   * Null means no handler matches; the default matches no repository, in line with acceptsNode and
   * acceptsCommit returning false.
   */
  @Nullable
  default ProviderHandler findRepoHandler(@NotNull RepositoryRoot repository) {
    return null;
  }
}
