/*
 * Boolean property, default false, that adds the loaded row count to the log tab title when no
 * task is pending.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescB;

class ShowCommitCountProperty extends com.miratra.q.core.prop.@QPropDescB(key = "log.commits.showCommitCountInTabTitle", def = false, needsRestart = false, desc = "To see the loaded commit count in the Log's Commit tab title, set this property to `true`.") BooleanProperty {}
