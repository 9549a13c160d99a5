/*
 * Wraps work-tree content in git's check-in line-ending conversion. The stream type comes from the
 * settings' options, plus the file's attributes when both a matcher and a path are known. create
 * builds a filter with no path, so it follows the configuration only. forPath binds one file's
 * path so that its attributes count.
 */
package norterex;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;

import org.eclipse.jgit.attributes.Attributes;
import org.eclipse.jgit.treewalk.TreeWalk.OperationType;
import org.eclipse.jgit.util.io.EolStreamTypeUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Git's clean (check-in) conversion of work-tree content: line endings as the attributes and
 * core.autocrlf/core.eol ask.
 */
public final class CleanFilter {
    private final AttributeMatcher attributes;
    private final FilterSettings settings;
    private final RepoPath path;

    private CleanFilter(@Nullable final AttributeMatcher attributes, @NotNull final FilterSettings settings, @Nullable final RepoPath path) {
        this.attributes = attributes;
        this.settings = settings;
        this.path = path;
    }

    /**
     * A filter that follows the configuration alone.
     */
    @NotNull
    public static CleanFilter create(@NotNull final File root, @Nullable final AttributeMatcher attributes, final long comparisonMillis,
                                     final boolean attributesSupported, @NotNull final FilterSettings settings) {
        // The path stays null, so wrap never looks up attributes here, even when the matcher is
        // kept.
        return new CleanFilter(attributesSupported ? attributes : null, settings, null);
    }

    /**
     * The filter for one file, following its attributes.
     */
    @NotNull
    public static CleanFilter forPath(@NotNull final RepoPath path, @NotNull final Path file, @NotNull final AttributeMatcher attributes,
                                      @NotNull final FilterSettings settings) {
        return new CleanFilter(attributes, settings, path);
    }

    @NotNull
    FilterSettings getSettings() {
        return settings;
    }

    @NotNull
    InputStream wrap(@NotNull final InputStream raw) throws IOException {
        // An attribute lookup needs both the matcher and the path. Otherwise empty Attributes
        // leave the choice to core.autocrlf/core.eol alone.
        final Attributes attrs = attributes != null && path != null ? attributes.getAttributes(path, false) : new Attributes();
        // CHECKIN_OP picks the conversion toward the repository's line endings. For example, with
        // core.autocrlf=true, CRLF in the file is read as LF.
        return EolStreamTypeUtil.wrapInputStream(raw, EolStreamTypeUtil.detectStreamType(OperationType.CHECKIN_OP, settings.getOptions(), attrs));
    }
}
