package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A node of a tree whose nodes are shown as rows.
 */
public interface TreeNode {
    /**
     * Every node of the tree this node belongs to, in the order their rows are shown.
     */
    @NotNull
    List<TreeNode> getAllNodes();

    /**
     * The node shown before this one, or null.
     */
    @Nullable
    TreeNode getPrevious();

    /**
     * Null for the root.
     */
    @Nullable
    TreeNode getParent();
}
