package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Lists the files of the directory selected in the Files view's tree.
 */
final class FilesChangeHandler {
    private final FilesLogView view;

    /**
     * The host, tool registry and fallback serve file actions, which directories have none of.
     */
    FilesChangeHandler(@NotNull FilesLogView view, DialogHost host, ToolRegistry toolRegistry, ActionHandler fallback) {
        this.view = view;
    }

    void directorySelected() {
        if (view.getShowDirectories()) {
            view.updatePresenter();
        }
    }
}
