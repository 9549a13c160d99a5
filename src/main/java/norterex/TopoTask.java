/*
 * A computation run against a TopoGraphView that returns a result object of any type.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface TopoTask {
    Object run(@NotNull TopoGraphView graph);
}
