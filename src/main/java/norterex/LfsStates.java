/*
 * Reads the Git-LFS fetch include and exclude settings from a JGit Config and keeps each one as a
 * list of patterns that callers read through the getters.
 */
package norterex;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.jgit.lib.Config;
import org.jetbrains.annotations.NotNull;

/**
 * The Git-LFS fetch patterns of a repository (lfs.fetchinclude, lfs.fetchexclude).
 */
public final class LfsStates {
    private final List<String> includePatterns;
    private final List<String> excludePatterns;

    private LfsStates(@NotNull final List<String> includePatterns, @NotNull final List<String> excludePatterns) {
        this.includePatterns = includePatterns;
        this.excludePatterns = excludePatterns;
    }

    @NotNull
    public static LfsStates fromConfig(@NotNull final Config config) {
        // Both keys are read from the "lfs" section with no subsection. A key that is not set
        // gives null, which split turns into an empty list.
        return new LfsStates(split(config.getString("lfs", null, "fetchinclude")), split(config.getString("lfs", null, "fetchexclude")));
    }

    private static List<String> split(final String value) {
        return value == null || value.trim().isEmpty() ? Collections.emptyList() : Arrays.asList(value.trim().split("\\s*,\\s*"));
    }

    @NotNull
    public List<String> getIncludePatterns() {
        return includePatterns;
    }

    @NotNull
    public List<String> getExcludePatterns() {
        return excludePatterns;
    }
}
