/*
 * Holds the include and exclude pattern lists as passed in; the info counts as empty only when
 * both lists are empty.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The Git-LFS patterns an index state was refreshed with.
 */
public final class LfsInfo {
    private final List<String> includePatterns;
    private final List<String> excludePatterns;

    public LfsInfo(@NotNull final List<String> includePatterns, @NotNull final List<String> excludePatterns) {
        this.includePatterns = includePatterns;
        this.excludePatterns = excludePatterns;
    }

    public boolean isEmpty() {
        return includePatterns.isEmpty() && excludePatterns.isEmpty();
    }
}
