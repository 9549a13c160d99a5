package norterex;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.eclipse.jgit.ignore.FastIgnoreRule;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An immutable list of patterns in .gitignore syntax, relative to a base directory and chained to a
 * parent set of lower precedence. Holds the non-per-directory ignore rules and sparse-checkout rules.
 */
public final class IgnoreRuleSet {

    private static final String UTF8_BOM = "\uFEFF";

    @NotNull
    private final List<FastIgnoreRule> rules;
    /**
     * The pattern line of each rule, as written (lower-cased when ignoring case).
     */
    @NotNull
    private final List<String> patterns;
    @NotNull
    private final RepoPath base;
    @Nullable
    private final IgnoreRuleSet parent;
    private final boolean ignoreCase;

    private IgnoreRuleSet(@NotNull final List<String> lines, @NotNull final RepoPath base,
                          @Nullable final IgnoreRuleSet parent, final boolean ignoreCase) {
        final List<FastIgnoreRule> rules = new ArrayList<>(lines.size());
        final List<String> patterns = new ArrayList<>(lines.size());
        for (final String line : lines) {
            // JGit logs an invalid pattern and leaves the rule empty; git skips such a pattern too.
            final FastIgnoreRule rule = new FastIgnoreRule(line);
            if (!rule.isEmpty()) {
                rules.add(rule);
                patterns.add(line);
            }
        }
        this.rules = rules;
        this.patterns = patterns;
        this.base = base;
        this.parent = parent;
        this.ignoreCase = ignoreCase;
    }

    /**
     * Loads $GIT_DIR/info/exclude, which takes precedence over the global excludes file
     * (core.excludesfile). A missing file contributes no rules.
     */
    @NotNull
    public static IgnoreRuleSet load(@NotNull final File infoExcludeFile, @Nullable final File globalExcludesFile, final boolean ignoreCase) throws IOException {
        final IgnoreRuleSet globalRules = new IgnoreRuleSet(readPatterns(globalExcludesFile, ignoreCase), RepoPath.ROOT, null, ignoreCase);
        return new IgnoreRuleSet(readPatterns(infoExcludeFile, ignoreCase), RepoPath.ROOT, globalRules, ignoreCase);
    }

    /**
     * Loads the patterns of $GIT_DIR/info/sparse-checkout, relative to {@code base}. The parent, if
     * any, is consulted for paths none of these patterns match. {@link RuleMode#EXCLUDE}, the only
     * mode, applies the patterns with git's exclude semantics.
     */
    @NotNull
    public static IgnoreRuleSet loadSparse(@NotNull final File sparseCheckoutFile, @NotNull final RuleMode mode, @NotNull final RepoPath base,
                                           @Nullable final IgnoreRuleSet parent, final boolean ignoreCase) throws IOException {
        return new IgnoreRuleSet(readPatterns(sparseCheckoutFile, ignoreCase), base, parent, ignoreCase);
    }

    /**
     * Loads the .gitignore file of {@code directory}; without patterns in it, {@code parent} itself
     * is returned.
     */
    @NotNull
    static IgnoreRuleSet loadDirectory(@NotNull final File gitignoreFile, @NotNull final RepoPath directory,
                                       @NotNull final IgnoreRuleSet parent, final boolean ignoreCase) throws IOException {
        final List<String> lines = readPatterns(gitignoreFile, ignoreCase);
        return lines.isEmpty() ? parent : new IgnoreRuleSet(lines, directory, parent, ignoreCase);
    }

    /**
     * Decides the path with this set and then its parents. Within one set the last matching pattern
     * wins.
     *
     * @return true if a pattern selects the path, false if a negated pattern deselects it, null if no
     * pattern matches
     */
    @Nullable
    Boolean match(@NotNull final RepoPath path, final boolean isDirectory) {
        for (IgnoreRuleSet set = this; set != null; set = set.parent) {
            final Boolean result = set.matchOwn(path, isDirectory);
            if (result != null) {
                return result;
            }
        }
        return null;
    }

    /**
     * An approximation telling whether some non-negated pattern of this set or its parents could
     * select a path below the directory.
     */
    boolean mayMatchBelow(@NotNull final RepoPath directory) {
        for (IgnoreRuleSet set = this; set != null; set = set.parent) {
            if (set.mayMatchBelowOwn(directory)) {
                return true;
            }
        }
        return false;
    }

    @Nullable
    private Boolean matchOwn(@NotNull final RepoPath path, final boolean isDirectory) {
        if (rules.isEmpty()) {
            return null;
        }
        final String relative = relativize(path);
        if (relative == null) {
            return null;
        }
        for (int i = rules.size() - 1; i >= 0; i--) {
            final FastIgnoreRule rule = rules.get(i);
            // A full-path match, as in git; the caller handles the ancestors.
            if (rule.isMatch(relative, isDirectory, true)) {
                return rule.getResult();
            }
        }
        return null;
    }

    /**
     * A pattern without an inner slash may match at any depth. Any other pattern may match below the
     * directory if it has more segments than the directory and its leading segments match the
     * directory's, or if "**" occurs among them.
     */
    private boolean mayMatchBelowOwn(@NotNull final RepoPath directory) {
        final String[] segments;
        if (directory.isAncestorOrSelf(base)) {
            segments = new String[0];
        } else {
            final String relative = relativize(directory);
            if (relative == null) {
                return false;
            }
            segments = relative.split("/");
        }
        for (int i = 0; i < rules.size(); i++) {
            final FastIgnoreRule rule = rules.get(i);
            if (!rule.getResult()) {
                continue;
            }
            String pattern = patterns.get(i);
            if (pattern.endsWith("/")) {
                pattern = pattern.substring(0, pattern.length() - 1);
            }
            if (pattern.indexOf('/') < 0) {
                return true;
            }
            if (pattern.startsWith("/")) {
                pattern = pattern.substring(1);
            }
            if (startsLike(pattern.split("/"), segments)) {
                return true;
            }
        }
        return false;
    }

    private static boolean startsLike(@NotNull final String[] patternSegments, @NotNull final String[] segments) {
        for (int i = 0; i < patternSegments.length; i++) {
            final String patternSegment = patternSegments[i];
            if (patternSegment.contains("**")) {
                return true;
            }
            if (i == segments.length) {
                return true;
            }
            if (!new FastIgnoreRule("/" + patternSegment).isMatch(segments[i], true, true)) {
                return false;
            }
        }
        return false;
    }

    /**
     * The path relative to the base ("a/b"), lower-cased when ignoring case, or null if the path is
     * not below the base.
     */
    @Nullable
    private String relativize(@NotNull final RepoPath path) {
        final RepoPath relative = path.relativeTo(base);
        if (relative == null || relative.isRoot()) {
            return null;
        }
        final String relativePath = relative.getRelativePath();
        return ignoreCase ? relativePath.toLowerCase(Locale.ROOT) : relativePath;
    }

    /**
     * The pattern lines of the file, without blank lines and comments; none if the file is missing.
     */
    @NotNull
    private static List<String> readPatterns(@Nullable final File file, final boolean ignoreCase) throws IOException {
        if (file == null || !file.isFile()) {
            return Collections.emptyList();
        }
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        if (text.startsWith(UTF8_BOM)) {
            text = text.substring(UTF8_BOM.length());
        }
        if (ignoreCase) {
            text = text.toLowerCase(Locale.ROOT);
        }
        final List<String> lines = new ArrayList<>();
        for (String line : text.split("\n")) {
            if (line.endsWith("\r")) {
                line = line.substring(0, line.length() - 1);
            }
            if (!line.isEmpty() && !line.startsWith("#") && !line.equals("/")) {
                lines.add(line);
            }
        }
        return lines;
    }
}
