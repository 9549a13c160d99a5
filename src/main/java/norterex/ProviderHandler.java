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

  default boolean acceptsCommit(@NotNull CommitEntry commitEntry, @NotNull ViewContext viewContext, boolean onlyIfOpened, boolean purgedStorage) throws StreamException {
    return false;
  }

  default void applyCommit(@NotNull CommitEntry entry, @NotNull CommitVisitor visitor) {
  }

  @Nullable
  default ViewPanel createPanel(@NotNull Repository2 repository, @NotNull PanelState state) {
    return null;
  }

  @Nullable
  default EditorPanel createEditor(@NotNull Repository2 repository, @NotNull EditorInput input) {
    return null;
  }

  @NotNull
  default List<Item> collectItems(@NotNull Repository2 providerRepo, @NotNull Set<InfoActionType> topics, @NotNull RefSnapshot refs, @NotNull Set<Integer> nodeIds) {
    return Collections.emptyList();
  }

  default void populateItems(@NotNull Repository2 commitsRepo, @NotNull List<Item> itemsToPopulate, @NotNull ValueConsumer sink) {
  }

  default void handleEvent(@NotNull GraphEvent event) {
  }

  default String getLabel(@NotNull Repository2 repository) {
    return "Pull Request";
  }

  @NotNull
  default List<Item> getActions(@NotNull Repository2 repository) {
    return Collections.emptyList();
  }

  @NotNull
  default List<Item> getActionsFor(@NotNull Repository2 repository, @NotNull ShaSource shaSource) {
    return Collections.emptyList();
  }

  default void applyAction(@NotNull Repository2 repository, @NotNull ShaSource shaSource, @NotNull Visitor options) {
  }

  @Nullable
  default String describe(@NotNull Repository2 repository, @NotNull Property value) {
    return null;
  }

  default boolean isEnabledFor(@NotNull Repository2 repository, @NotNull ShaSource shaSource) {
    return false;
  }

  default boolean canRunFor(@NotNull Repository2 repository, @NotNull ShaSource shaSource) {
    return false;
  }

  default boolean isAvailable(@NotNull Repository2 repository, @NotNull Property value) {
    return false;
  }

  default boolean isSupported(@NotNull Repository2 repository, @NotNull Property value) {
    return false;
  }

  default boolean isAllowed(@NotNull Repository2 repository, @NotNull Property value) {
    return false;
  }

  /**
   * The rows shown under the commit, such as the pull requests on it.
   */
  @NotNull
  default List<NodeInfo> getNodes(@NotNull Repository2 repository, @NotNull CommitNode commitNode) {
    return Collections.emptyList();
  }

  default boolean containsAll(@NotNull Repository2 repository, @NotNull List<Item> items) {
    return false;
  }

  default void addListener(@NotNull ChangeListener listener) {
  }

  default boolean isReadOnly(@NotNull Repository2 repository) {
    return false;
  }

  default boolean canMove(@NotNull Repository2 repository, @NotNull Ref ref, @Nullable Ref targetRef) {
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
  default String getCommitUrl(@NotNull Repository2 repo, @NotNull ShaSource sha) {
    return null;
  }

  default boolean supportsUrl(@NotNull Repository2 repo, @NotNull String url) {
    return false;
  }

  @Nullable
  default ProviderHandler findRepoHandler(@NotNull Repository2 repository) {
    return null;
  }
}
