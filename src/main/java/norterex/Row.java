package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One row of a view: the tree node it shows and the items placed on it.
 */
public interface Row {
    @NotNull
    TreeNode getNode();

    /**
     * Null for a row without items.
     */
    @Nullable
    List<RowItem> getItems();
}
