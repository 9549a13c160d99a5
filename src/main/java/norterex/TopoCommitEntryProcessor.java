/*
 * A callback that receives a TopoCommitEntry together with the graph view it belongs to and
 * returns a boolean.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface TopoCommitEntryProcessor {
    boolean process(@NotNull TopoCommitEntry node, @NotNull TopoGraphView graph);
}
