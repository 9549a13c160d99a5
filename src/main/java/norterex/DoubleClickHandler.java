package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;

/**
 * Runs the first external tool the registry offers for a double-clicked file of the working
 * tree or index; other files, and those no tool fits, go to the fallback handler (the one for
 * commits or the one for the working tree and index).
 */
final class DoubleClickHandler implements FileTable.Listener {
    private final FilesLogView view;
    private final DialogHost host;
    private final ToolRegistry toolRegistry;
    private final ActionHandler workingTreeFallback;
    private final ActionHandler commitFallback;

    DoubleClickHandler(@NotNull FilesLogView view, @NotNull DialogHost host, @NotNull ToolRegistry toolRegistry, @NotNull ActionHandler workingTreeFallback,
                       @NotNull ActionHandler commitFallback) {
        this.view = view;
        this.host = host;
        this.toolRegistry = toolRegistry;
        this.workingTreeFallback = workingTreeFallback;
        this.commitFallback = commitFallback;
    }

    @Override
    public void doubleClicked(@NotNull FileTable table, @NotNull FileItem item) {
        final FocusedFile focused = FocusedFile.create(item, view.getAnchor() == Anchor.INDEX, view.isFocusedOnTable());
        if (item instanceof FileDetail) {
            commitFallback.handle(focused);
            return;
        }
        final File directory = item.getRepository().getDirectory();
        final File file = new File(directory, item.getPath().getRelativePath());
        for (Tool tool : toolRegistry.getTools()) {
            if (tool.isEnabled() && tool.isApplicable(file)) {
                new ToolLauncher(toolRegistry.getToolScope()).run(tool, new ToolRequest(tool.getName(), new RepositoryEntry(directory), file), host);
                return;
            }
        }
        workingTreeFallback.handle(focused);
    }
}
