package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Moves the selection of the view's list by the offset and shows the file reached; at either end
 * of the list it does nothing.
 */
final class RelativeSelectionAction extends Item {
    @NotNull
    private final LogChangesView view;
    private final int offset;

    RelativeSelectionAction(@NotNull LogChangesView view, int offset) {
        this.view = view;
        this.offset = offset;
        setTitle(offset > 0 ? "Next File" : "Previous File");
    }

    @Override
    protected void perform() {
        // The view steps from the selected file, so an empty list (all filtered out) has no step.
        Object item = view.selectionModel.getFileCount() > 0 ? view.selectRelative(offset) : null;
        if (item != null) {
            view.display(item, RefreshMode.RESET);
        }
    }
}
