package norterex;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.List;

import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Loads the files of the log's selected anchor into the Files view.
 */
final class FilesPresenter {
    private final FilesLogView view;
    private final FileSource fileSource;
    private final Control control;
    @Nullable
    private FileListState shown;
    @Nullable
    private Anchor shownAnchor;

    /**
     * The environment, drawables and actions are not needed to load files.
     */
    FilesPresenter(@NotNull FilesLogView view, @NotNull FileSource fileSource, Environment environment, Drawables drawables, Actions actions, @NotNull Control control) {
        this.view = view;
        this.fileSource = fileSource;
        this.control = control;
    }

    /**
     * Loads the anchor's files and shows them, preferring the first selected file (a path);
     * without a repository or selection the view empties.
     */
    void update(@Nullable RepositoryRoot root, @Nullable SelectedNode node, @NotNull List selectedFiles) {
        if (root == null || node == null) {
            show(FileListState.of(null), null, null);
            return;
        }
        final Anchor anchor = node.getAnchor();
        final FileListState[] loaded = new FileListState[1];
        BusyIndicator.showWhile(control.getDisplay(), () -> {
            try {
                loaded[0] = fileSource.load(root, anchor);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
        final FileListState files = loaded[0];
        FileItem preferred = null;
        for (Object file : files.files) {
            if (!selectedFiles.isEmpty() && ((FileItem) file).getPath().equals(selectedFiles.get(0))) {
                preferred = (FileItem) file;
            }
        }
        show(files, anchor, preferred);
    }

    /**
     * Shows the loaded files again, as after a change of the directory selected in the tree.
     */
    void refresh() {
        if (shown != null) {
            show(shown, shownAnchor, null);
        }
    }

    private void show(@NotNull FileListState files, @Nullable Anchor anchor, @Nullable FileItem preferred) {
        shown = files;
        shownAnchor = anchor;
        view.setFiles(files, anchor, preferred);
    }
}
