/*
 * An abstract commit node of the topological graph, exposing its commit id, topo index, finished
 * flag and parents. copyParentIds gives callers outside the package their own array, since
 * getParentIds is package-private.
 */
package norterex;

import java.util.Arrays;
import java.util.List;

public abstract class TopoEntry {
    public abstract ShaSource getCommit();

    public abstract long getTopoIndex();

    public abstract boolean isFinished();

    public abstract List getParents();

    abstract ShaSource[] getParentIds();

    /**
     * Returns a copy of the parent ids of {@code node}.
     */
    public static ShaSource[] copyParentIds(TopoEntry node) {
        ShaSource[] parentIds = node.getParentIds();
        // Arrays.copyOf returns a new array, so changing the result leaves the node's own parent
        // ids untouched.
        return Arrays.copyOf(parentIds, parentIds.length);
    }
}
