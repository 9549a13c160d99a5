package norterex;

import java.util.Collections;
import java.util.List;

import org.eclipse.swt.graphics.GC;
import org.jetbrains.annotations.NotNull;

/**
 * Adds rows of its own to a log view of a repository (see {@link NodeCacheFilter}); by default it
 * adds none and handles no input.
 */
public interface RowExtensionHandler {

  default boolean supportsAction(@NotNull RepositoryRoot repository, @NotNull RowContext context) {
    return false;
  }

  @NotNull
  default List<String> getItems(@NotNull FocusedFile focusedFile, @NotNull RowContext context) {
    return Collections.emptyList();
  }

  default boolean paintItem(@NotNull RepositoryRoot providerRepo, int x, int y, InputEvent event, GC gc) {
    return false;
  }

  default boolean handleMouse(@NotNull RepositoryRoot providerRepo, @NotNull InputEvent event, @NotNull Visitor visitor) {
    return false;
  }

  default boolean canDrag(@NotNull SelectionNode selectionNode, @NotNull InputEvent event) {
    return false;
  }

  default boolean startDrag(@NotNull SelectionNode selectionNode, @NotNull InputEvent event, @NotNull PopupMenuBuilder target) {
    return false;
  }

  default boolean drop(@NotNull SelectionNode selectionNode, @NotNull Object data, int operation, @NotNull PopupMenuBuilder target, boolean treeActive) {
    return false;
  }
}
