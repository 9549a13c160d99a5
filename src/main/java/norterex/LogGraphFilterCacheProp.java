/*
 * Boolean setting, on by default and applied without restart, that decides whether commits read
 * for Log graph filtering are cached for later filters.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProp;
import com.miratra.q.core.prop.QPropDescB;

class LogGraphFilterCacheProp extends @QPropDescB(
	key = "log.graph.filterCommitCache",
	def = true,
	needsRestart = false,
	desc = "When filtering commits in the Log graph, it's usually necessary to read all commits from the repository. For most repositories, it's fine to cache these commits for subsequent filtering to perform much faster. If you are running into memory-related problems when filtering in huge repositories, consider to switch this option to `false`") BooleanProp {
}
