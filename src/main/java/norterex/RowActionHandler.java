package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * What a double-click or Enter on rows of a refs panel does.
 */
public interface RowActionHandler {
   void rowsActivated(@NotNull AbstractRefsPanel panel, @NotNull List rows);
}
