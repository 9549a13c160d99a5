/*
 * Integer setting, 10,000 by default and applied without restart, for the number of commits
 * filtering loads.
 */
package norterex;

import com.miratra.q.core.prop.IntegerProp;
import com.miratra.q.core.prop.QPropDescI;

class LogGraphMaxFilteredCommitsProp extends @QPropDescI(
	key = "log.graph.maxFilteredCommits",
	def = 10_000,
	needsRestart = false,
	desc = "The maximum number of commits to load when filtering. Too high values risk an out-of-memory-error.") IntegerProp {
}
