/*
 * Boolean preference, off by default and applied without a restart, that the checkout action reads
 * to choose the branch anchor selected after checkout.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProp;
import com.miratra.q.core.prop.QPropDescB;

class ForceBranchAnchorOption
        extends @QPropDescB(key = "log.checkout.forceSelectionOfBranchAnchor", def = false, needsRestart = false, desc = "By default, NorteRex will select the newly checked out branch in the *Branches* view. Set this option to `false` to prevent the selection (the branch will still be revealed in the graph).") BooleanProp {
}
