/*
 * Reads a repository's stored configuration once, at construction, and hands out the work-tree
 * options, the file-mode flag and the symlink flag derived from those options.
 */
package norterex;

import java.io.File;

import org.eclipse.jgit.lib.CoreConfig;
import org.eclipse.jgit.lib.StoredConfig;
import org.eclipse.jgit.treewalk.WorkingTreeOptions;
import org.jetbrains.annotations.NotNull;

/**
 * The configuration a work-tree comparison follows: line-ending conversion (core.autocrlf,
 * core.eol), core.filemode and core.symlinks.
 */
public final class FilterSettings {
    private final WorkingTreeOptions options;
    private final boolean fileMode;

    public FilterSettings(@NotNull final File workTree, @NotNull final StoredConfig config, @NotNull final LfsStateCache lfsState) {
        this.options = config.get(WorkingTreeOptions.KEY);
        // An unset core.filemode counts as true.
        this.fileMode = config.getBoolean("core", "filemode", true);
    }

    @NotNull
    WorkingTreeOptions getOptions() {
        return options;
    }

    boolean isFileMode() {
        return fileMode;
    }

    boolean isSymlinks() {
        // Symlinks count as supported for every setting except FALSE.
        return options.getSymLinks() != CoreConfig.SymLinks.FALSE;
    }
}
