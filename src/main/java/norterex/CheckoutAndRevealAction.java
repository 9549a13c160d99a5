/*
 * Context action of the log panel that checks out the selected branch or ref and reveals it.
 * Enablement comes from canCheckout and visibility from canReveal. When a branch node is selected,
 * perform hands it straight to the BranchCheckout; for a ref selection, CheckoutHelper drives a
 * callback that resolves the ref to a commit and runs a CheckoutCommand. The static option decides
 * which branch ref becomes the selection anchor after checkout.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProp;
import com.miratra.q.core.prop.QPropDescB;

import org.jetbrains.annotations.NotNull;

final class CheckoutAndRevealAction extends LogPanelAction {
    public static final BooleanProp	forceAnchorOption	= new @QPropDescB(key = "log.checkout.forceSelectionOfBranchAnchor", def = false, needsRestart = false, desc = "By default, NorteRex will select the newly checked out branch in the *Branches* view. Set this option to `false` to prevent the selection (the branch will still be revealed in the graph).") ForceBranchAnchorOption();

    private final BranchCheckout branchSelector;
    private final CommandRunner commandRunner;

    public CheckoutAndRevealAction(BranchCheckout branchSelector, CommandRunner commandRunner, @NotNull LogPanelContext panel) {
        super(panel);

        this.branchSelector = branchSelector;
        this.commandRunner = commandRunner;

        // Computes the initial state only after both collaborators are assigned.
        this.updateState();
    }

    protected boolean canCheckout(@NotNull LogPanelContext panel) {
        if (!panel.hasRepository(true)) {
            return false;
        }

        // A selected branch node can always be checked out; otherwise the ref selection decides.
        if (panel.getSelectedBranch(false) != null) {
            return true;
        }

        RefSelection selection = panel.getRefSelection();
        LocalBranch localRef = selection.getLocalBranch();
        RemoteBranch remoteRef = selection.getRemoteBranch();
        if (localRef != null) {
            // A local branch is enabled only when no remote branch is also selected and it is not
            // already current. A lone remote branch is always enabled.
            return remoteRef == null && !localRef.isCurrent();
        } else {
            return remoteRef != null;
        }
    }

    protected boolean canReveal(@NotNull LogPanelContext panel) {
        if (panel.getSelectedBranch(false) != null) {
            return true;
        }

        RefSelection selection = panel.getRefSelection();
        return selection.isBranch() || selection.isTag();
    }

    protected void performCheckout(@NotNull LogPanelContext panel) {
        CheckoutMode mode = panel.getCheckoutMode(true);
        BranchNode branch = panel.getSelectedBranch(false);

        if (branch != null) {
            this.branchSelector.checkout(branch, mode);
        } else {
            RefSelection selection = panel.getRefSelection();
            // One run context is created per perform call and shared by the command that the
            // callback returns.
            RunContext runCtx = this.commandRunner.createContext();
            
            CheckoutHelper.checkout(selection, this.branchSelector, (ref, settings) -> {
                ShaSource sha = settings.getRefResolver().resolve(ref);
                boolean forceAnchor = forceAnchorOption.get();
                // Example: with the option on, a branch ref becomes its own anchor; with it off,
                // BranchRef.DEFAULT is used. A non-branch ref, such as a tag, gets no anchor, so
                // panelRef stays null.
                BranchRef anchor = ref instanceof BranchRef ? (forceAnchor ? (BranchRef) ref : BranchRef.DEFAULT) : null;
                
                SelectionAnchor panelRef = anchor != null ? BranchAnchors.of(anchor) : null;

                return ctx -> this.commandRunner.run(new CheckoutCommand(sha, panelRef, RefUpdateMode.SET, true, forceAnchor), false, runCtx);
            });
        }
    }

    // Untyped overrides delegating to the typed variants above.
    @Override
    protected boolean isEnabled(@NotNull LogPanelContext context) {
        return canCheckout(context);
    }

    @Override
    protected boolean isVisible(@NotNull Object context) {
        return canReveal((LogPanelContext) context);
    }

    @Override
    protected void perform(@NotNull Object context) {
        performCheckout((LogPanelContext) context);
    }
}
