/*
 * Tells the compare panel actions whether the displayed item is anchored at the working tree or
 * the index, and which path it shows.
 */
package norterex;

class SelectionActionState extends ComparePanelActions {
    final LogChangesView owner;

    SelectionActionState(LogChangesView owner, DialogHost host) {
        super(host);
        this.owner = owner;
    }

    @Override
    protected boolean isWorkingTreeShown() {
        FocusedFile selection = (FocusedFile) owner.getDisplayedItem();
        return selection != null && selection.getAnchor() == Anchor.WORKING_TREE;
    }

    @Override
    protected boolean isIndexShown() {
        FocusedFile selection = (FocusedFile) owner.getDisplayedItem();
        return selection != null && selection.getAnchor() == Anchor.INDEX;
    }

    @Override
    protected RepoPath getPath() {
        // Requires a displayed item; with none, the assertion fails.
        return Assertions.assertNotNull((FocusedFile) owner.getDisplayedItem()).getPath();
    }
}
