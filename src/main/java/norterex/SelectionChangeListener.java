/*
 * Refreshes the owner's action state when the focused file's path or anchor changes between
 * selection events.
 */
package norterex;

class SelectionChangeListener implements ChangeListener {
    private Anchor lastAnchor;
    private FileRef lastKey;
    final LogChangesView owner;

    SelectionChangeListener(LogChangesView owner) {
        this.owner = owner;
    }

    public void onSelectionChanged(FilesLogView selectionModel) {
        NodeCache nodeCache = owner.repository.getNodeCache();
        if (nodeCache == null) {
            return;
        }

        FocusedFile file = owner.selectionModel.getFocusedFile();
        if (file == null) {
            return;
        }

        Anchor anchor = file.getAnchor();
        FileRef key = new RepositoryFile(nodeCache.getRepository(), file.getPath());
        // The first accepted event always refreshes because nothing has been recorded yet. Later
        // events refresh only on a change of path or anchor.
        if (this.lastKey == null || this.lastAnchor == null || !key.getPath().equals(this.lastKey.getPath()) || !anchor.equals(this.lastAnchor)) {
            owner.selectionState.refresh();
        }

        // Events without a node cache or a focused file return early and leave the recorded values
        // unchanged.
        this.lastKey = key;
        this.lastAnchor = anchor;
    }

    @Override
    public void notifyChanged(Object source) {
        this.onSelectionChanged((FilesLogView) source);
    }
}
