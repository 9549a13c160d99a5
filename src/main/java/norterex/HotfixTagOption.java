package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

/**
 * Whether a finished Git-Flow hotfix is tagged on its last commit instead of the merge commit on
 * master; same key as in GitFlowOperations.
 */
class HotfixTagOption extends @QPropDescB(key = "gitflow.tagLastHotfixCommitInsteadOfMaster", def = false, needsRestart = false, desc = "Set the option to `true` to make NorteRex tag the last hotfix commit instead of the subsequent merge commit on master when finishing a Git-Flow hotfix.") BooleanProperty {
}
