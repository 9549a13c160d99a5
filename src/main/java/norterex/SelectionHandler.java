package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Keeps the Files view's focused file with the table's selection and tells the selection
 * listeners (as the Changes view) of it.
 */
final class SelectionHandler implements FileTable.Listener {
    private final FilesLogView view;

    /**
     * The log's query and panel are not needed to follow the selection.
     */
    SelectionHandler(@NotNull FilesLogView view, FileQuery query, LogPanel log) {
        this.view = view;
    }

    @Override
    public void selectionChanged(@NotNull FileTable table) {
        final FileItem item = table.getFocusedItem();
        view.focusedFile = item != null ? FocusedFile.create(item, view.getAnchor() == Anchor.INDEX, view.isFocusedOnTable()) : null;
        view.selectionListeners.fireChanged(view);
    }
}
