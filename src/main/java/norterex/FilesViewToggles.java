/*
 * Builds the Files view's check items, each tied to one view flag through a getter and a setter.
 * Performing an item writes the negated flag and then re-reads it for the check mark. Enablement
 * is recomputed whenever stateListeners reports a change: the Unchanged item is always enabled,
 * and the others only while the anchor is the working tree or the index.
 */
package norterex;

import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

/**
 * Makes the Files view's toggles: check items that show a file category; all but the unchanged
 * one apply to the working tree and index only.
 */
final class FilesViewToggles {
    private FilesViewToggles() {
    }

    static Item createUnversionedAction(FilesLogView view, ChangeSupport stateListeners) {
        return toggle("Untracked", "Show untracked files", view::isShowUnversioned, view::setViewUnversioned, view, stateListeners, false);
    }

    static Item createUnchangedAssumedAction(FilesLogView view, ChangeSupport stateListeners) {
        return toggle("Assumed Unchanged", "Show files assumed unchanged", view::isShowUnmodified, view::setViewUnchangedAssumed, view, stateListeners, false);
    }

    static Item createUnchangedAction(FilesLogView view, ChangeSupport stateListeners) {
        // Passes forCommits as true, so this toggle stays enabled for any anchor.
        return toggle("Unchanged", "Show unchanged files", view::isShowAllFiles, view::setViewUnchanged, view, stateListeners, true);
    }

    static Item createIgnoredAction(FilesLogView view, ChangeSupport stateListeners) {
        return toggle("Ignored", "Show ignored files", view::isShowIgnored, view::setViewIgnored, view, stateListeners, false);
    }

    static Item createStagedAction(FilesLogView view, ChangeSupport stateListeners) {
        return toggle("Staged", "Show files changed in the index only", view::isShowIndexOnlyChanges, view::setViewStaged, view, stateListeners, false);
    }

    static Item createSkippedAction(FilesLogView view, ChangeSupport stateListeners) {
        return toggle("Skipped", "Show files not checked out (skip-worktree)", view::isShowSkipped, view::setViewSkipped, view, stateListeners, false);
    }

    static Item createRenameSourcesAction(FilesLogView view, ChangeSupport stateListeners) {
        return toggle("Rename Sources", "Show the sources of renamed files", view::isShowRenameSources, view::setViewRenameSources, view, stateListeners, false);
    }

    /**
     * A check item that flips the flag; unless it applies to commits it is enabled only while the
     * view shows the working tree or the index.
     */
    private static Item toggle(@NotNull String title, @NotNull String description, @NotNull BooleanSupplier flag, @NotNull Consumer<Boolean> setter,
                               @NotNull FilesLogView view, @NotNull ChangeSupport stateListeners, boolean forCommits) {
        final Item item = new Item() {
            @Override
            protected void perform() {
                // Writes the negated current value through the view's setter.
                setter.accept(!flag.getAsBoolean());
                // Re-reads the flag instead of trusting the negation, so the check mark shows
                // whatever the view actually stored.
                setChecked(flag.getAsBoolean());
            }
        };
        item.setTitle(title);
        item.setDescription(description);
        item.setStyle(ItemStyle.off);
        // The initial check state comes from the flag at creation time.
        item.setChecked(flag.getAsBoolean());
        // Enablement is set only when stateListeners fires, and it compares the view's current
        // anchor to WORKING_TREE and INDEX by identity.
        stateListeners.addListener(source -> item.setEnabled(forCommits || view.getAnchor() == Anchor.WORKING_TREE || view.getAnchor() == Anchor.INDEX));
        return item;
    }
}
