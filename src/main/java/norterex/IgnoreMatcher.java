package norterex;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;

/**
 * Tells whether a work-tree path is ignored by git's rules (the .gitignore files, info/exclude and
 * the global excludes file), or, for sparse-checkout rules, whether it is part of the sparse checkout.
 */
public final class IgnoreMatcher {

    private static final String GITIGNORE = ".gitignore";

    @NotNull
    private final Path workTreeRoot;
    @NotNull
    private final IgnoreRuleSet rules;
    private final boolean ignoreCase;
    private final boolean sparse;

    /**
     * The rules in effect for the entries of a directory: its own .gitignore chained to those of
     * its ancestors and finally to the non-per-directory rules.
     */
    private final Map<RepoPath, IgnoreRuleSet> directoryRules = new ConcurrentHashMap<>();

    /**
     * Whether a directory is ignored, itself or through an ancestor.
     */
    private final Map<RepoPath, Boolean> ignoredDirectories = new ConcurrentHashMap<>();

    private IgnoreMatcher(@NotNull final Path workTreeRoot, @NotNull final IgnoreRuleSet rules, final boolean ignoreCase, final boolean sparse) {
        this.workTreeRoot = workTreeRoot;
        this.rules = rules;
        this.ignoreCase = ignoreCase;
        this.sparse = sparse;
    }

    /**
     * A matcher for the ignore rules: the .gitignore files below {@code workTreeRoot}, read lazily,
     * followed by {@code rules}.
     */
    @NotNull
    public static IgnoreMatcher create(@NotNull final Path workTreeRoot, @NotNull final IgnoreRuleSet rules, final boolean ignoreCase) {
        return new IgnoreMatcher(workTreeRoot, rules, ignoreCase, false);
    }

    /**
     * A matcher for the sparse-checkout rules, whose {@link #isIgnored} answers true for paths
     * inside the sparse checkout.
     */
    @NotNull
    public static IgnoreMatcher createSparse(@NotNull final Path workTreeRoot, @NotNull final IgnoreRuleSet sparseRules) {
        return new IgnoreMatcher(workTreeRoot, sparseRules, false, true);
    }

    /**
     * For an ignore matcher, whether git ignores the path. A path inside an ignored directory is
     * ignored, whatever negated patterns say. For a sparse matcher, whether the path matches the
     * sparse-checkout patterns; a directory also matches if some pattern may match inside it.
     */
    public boolean isIgnored(@NotNull final RepoPath path, final boolean isDirectory) throws IOException {
        if (sparse) {
            return isInSparseCheckout(path, isDirectory);
        }
        if (path.isRoot()) {
            return false;
        }
        final RepoPath parent = path.requireParent();
        if (isDirectoryIgnored(parent)) {
            return true;
        }
        return Boolean.TRUE.equals(getDirectoryRules(parent).match(path, isDirectory));
    }

    /**
     * Whether the matcher ignores the path; a .gitignore file that can't be read ignores nothing.
     */
    public static boolean isIgnored(@NotNull final RepoPath path, final boolean isDirectory, @NotNull final IgnoreMatcher matcher) {
        try {
            return matcher.isIgnored(path, isDirectory);
        } catch (IOException e) {
            return false;
        }
    }

    private boolean isDirectoryIgnored(@NotNull final RepoPath directory) throws IOException {
        if (directory.isRoot()) {
            return false;
        }
        final Boolean cached = ignoredDirectories.get(directory);
        if (cached != null) {
            return cached;
        }
        final RepoPath parent = directory.requireParent();
        final boolean ignored = isDirectoryIgnored(parent)
                || Boolean.TRUE.equals(getDirectoryRules(parent).match(directory, true));
        ignoredDirectories.put(directory, ignored);
        return ignored;
    }

    /**
     * Callers only ask for directories that are not ignored, as git reads no .gitignore inside an
     * ignored directory.
     */
    @NotNull
    private IgnoreRuleSet getDirectoryRules(@NotNull final RepoPath directory) throws IOException {
        final IgnoreRuleSet cached = directoryRules.get(directory);
        if (cached != null) {
            return cached;
        }
        final RepoPath parent = directory.getParent();
        final IgnoreRuleSet parentRules = parent != null ? getDirectoryRules(parent) : rules;
        final Path file = resolve(directory).resolve(GITIGNORE);
        // Like git, a .gitignore that is a symbolic link is not followed.
        final IgnoreRuleSet result = Files.isSymbolicLink(file)
                ? parentRules
                : IgnoreRuleSet.loadDirectory(file.toFile(), directory, parentRules, ignoreCase);
        directoryRules.put(directory, result);
        return result;
    }

    /**
     * The path itself decides, or, if no pattern matches it, its closest ancestor that some
     * pattern matches.
     */
    private boolean isInSparseCheckout(@NotNull final RepoPath path, final boolean isDirectory) {
        if (path.isRoot()) {
            return true;
        }
        boolean directory = isDirectory;
        for (RepoPath current = path; current != null && !current.isRoot(); current = current.getParent()) {
            final Boolean result = rules.match(current, directory);
            if (result != null) {
                if (result) {
                    return true;
                }
                break;
            }
            directory = true;
        }
        return isDirectory && rules.mayMatchBelow(path);
    }

    @NotNull
    private Path resolve(@NotNull final RepoPath directory) {
        return directory.isRoot() ? workTreeRoot : workTreeRoot.resolve(directory.getRelativePath());
    }
}
