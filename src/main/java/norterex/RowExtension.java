package norterex;

import java.util.List;

import org.eclipse.swt.graphics.GC;
import org.jetbrains.annotations.NotNull;

/**
 * An extension a view registers to add rows to the item it shows and to take part in painting,
 * mouse and drag and drop on them.
 */
public interface RowExtension {

  boolean isApplicable(@NotNull RowContext context);

  @NotNull
  List filterItems(@NotNull Object item, @NotNull RowContext context);

  boolean paint(int x, int y, InputEvent event, GC gc);

  boolean visit(@NotNull InputEvent event, @NotNull Visitor visitor);

  boolean canDrag(@NotNull InputEvent event);

  boolean startDrag(@NotNull InputEvent event, @NotNull PopupMenuBuilder target);

  boolean drop(@NotNull Object data, int operation, @NotNull PopupMenuBuilder target, boolean treeActive);
}
