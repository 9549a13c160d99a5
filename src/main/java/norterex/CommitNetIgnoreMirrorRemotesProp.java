/*
 * Boolean setting, default true, that CommitNet reads on each update; a changed value clears the
 * net.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

/**
 * Has no members; key, default and description come only from the supertype annotation.
 */
class CommitNetIgnoreMirrorRemotesProp
		extends @QPropDescB(key = "commitnet.ignoreMirrorRemotes", def = true, needsRestart = false, desc =
"By default, NorteRex will ignore remote branches of 'mirror' remotes for evaluation of the 'pushable'" +
                  " state (and related states).") BooleanProperty {
}
