package norterex;

import com.miratra.q.core.prop.IntProperty;
import com.miratra.q.core.prop.QPropDescI;

/**
 * Time in seconds for which no activity must be detected within a root for that root to be
 * considered idle.
 */
class IdleDelayProperty extends @QPropDescI(key = "backgroundTasks.idleDelay", def = 300, needsRestart = false, alternates = "backgroundTasks.idle-delay-seconds,backgroundTasks.idleDelaySeconds", desc = "The duration in seconds after which NorteRex will be considered idle and certain background tasks will be started.") IntProperty {
}
