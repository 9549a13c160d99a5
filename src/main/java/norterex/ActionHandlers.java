package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The actions a window offers for the rows of its commits table: the context menu and what Enter
 * or a double-click does with the selected rows.
 */
public interface ActionHandlers extends MenuContributor {
   void activate(@NotNull List rows);
}
