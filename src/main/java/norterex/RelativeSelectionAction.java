package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Moves the selection of the view's list by the offset and shows the file reached; at either end
 * of the list it does nothing.
 */
final class RelativeSelectionAction extends Item {
    @NotNull
    private final ChangesViewBase view;
    private final int offset;

    RelativeSelectionAction(@NotNull ChangesViewBase view, int offset) {
        this.view = view;
        this.offset = offset;
        setTitle(offset > 0 ? "Next File" : "Previous File");
    }

    @Override
    protected void perform() {
        Object item = view.selectRelative(offset);
        if (item != null) {
            view.display(item, RefreshMode.RESET);
        }
    }
}
