/*
 * Hook to prepend a working-tree node; NONE leaves the list unchanged.
 */
package norterex;

import java.util.List;

public interface WorkingTreePrepender {
	WorkingTreePrepender NONE = (nodes, workingTreeRef) -> false;

	boolean prependWorkingTree(List nodes, WorkingTreeRef workingTreeRef);
}
