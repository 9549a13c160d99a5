/*
 * Applies diff hunks from the log changes viewer back to the repository, choosing the operation
 * from the anchor of the row's focused file. The left (before) side can only be written when the
 * anchor is the working tree. The right (after) side is staged for a working-tree anchor and
 * applied for an index anchor. Every other anchor raises DuplicateElementException.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class ChangeApplier extends ChangeApplierBase {
    public ChangeApplier(@NotNull LogChangesView item, @NotNull ViewSettings settings, @NotNull BackgroundExecutor config, @NotNull FormatOptions formatOptions) {
        super(item, settings, config, formatOptions);
    }

    public void applyBefore(ChangesDiffViewer context, ApplyOptions options) {
        RepositoryFile key = context.getFileKey();

        FocusedFile selection = selectionOf(context);
        if (selection.getAnchor() != Anchor.WORKING_TREE) {
            throw new DuplicateElementException();
        }

        RepoPath file = selection.getTargetPath();
        // A non-null target path sends the hunk to that path in the same repository; otherwise the
        // diff's own file key is used.
        this.applyHunk(file != null ? new RepositoryFile(key.getRepository(), file) : key, options, context.getLeftText(), Assertions.assertNotNull(context.getLeftDocument()));
    }

    public void applyAfter(ChangesDiffViewer context, ApplyOptions options) {
        RepositoryFile key = context.getFileKey();
        Anchor mode = selectionOf(context).getAnchor();
        if (mode == Anchor.WORKING_TREE) {
            this.stageHunk(key, options, context.getRightText(), Assertions.assertNotNull(context.getRightDocument()));
        } else if (mode == Anchor.INDEX) {
            // For an index anchor the right side is applied rather than staged.
            this.applyHunk(key, options, context.getRightText(), Assertions.assertNotNull(context.getRightDocument()));
        } else {
            throw new DuplicateElementException();
        }
    }

    private static FocusedFile selectionOf(ChangesDiffViewer context) {
        // The cast requires the viewer's row to be a LogChangesRow; any other row type fails with
        // ClassCastException.
        return ((LogChangesRow) context.getRow()).getSelection();
    }

    // Untyped overrides delegating to the typed variants above.
    @Override
    public void applyAfter(DiffViewer viewer, ApplyOptions options) {
        applyAfter((ChangesDiffViewer) viewer, options);
    }

    @Override
    public void applyBefore(DiffViewer viewer, ApplyOptions options) {
        applyBefore((ChangesDiffViewer) viewer, options);
    }
}
