package norterex;

import com.miratra.q.core.prop.QPropDescB;

/**
 * Off by default. When on, the status scanner evaluates the Git-LFS "lockable" state.
 */
class EvaluateLfsLockableStateProperty extends com.miratra.q.core.prop.@QPropDescB(key = "status.evaluateLfsLockableState", def = false, needsRestart = false, desc = "To evaluate and display Git-LFS 'lockable' state, set this property to `true`. This may result in significantly slower refreshing, though, depening on the size of your `.gitattributes` files.") BooleanProperty {}
