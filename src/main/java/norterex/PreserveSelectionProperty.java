/*
 * Boolean property, default true, that decides whether selected commits are kept when the filter
 * is reset. AbstractLogGraph reads it on each filter change.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescB;

class PreserveSelectionProperty extends com.miratra.q.core.prop.@QPropDescB(key = "log.commits.preserveSelectedCommitsAfterResettingFilter", def = true, needsRestart = false, desc = "By default, NorteRex will preserve the selected commit(s) after resetting the filter. In case of huge repositories, this may result in many commits becoming stored in memory. In this case, it may be better to set this property to `false`.") BooleanProperty {}
