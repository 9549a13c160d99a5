/*
 * A callback that receives each TopoEntry of a walk together with its graph view and returns a
 * boolean.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface TopoProcessor {
    boolean process(@NotNull TopoEntry commit, @NotNull TopoGraphView graph);
}
