package norterex;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.jgit.attributes.Attribute;
import org.eclipse.jgit.attributes.Attributes;
import org.eclipse.jgit.attributes.AttributesNode;
import org.eclipse.jgit.attributes.AttributesRule;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Computes the git attributes of work-tree paths from info/attributes and the .gitattributes files,
 * with git's precedence and macro expansion.
 */
public final class AttributeMatcher {

    private static final String GITATTRIBUTES = ".gitattributes";
    private static final String MACRO_PREFIX = "[attr]";
    private static final String LOCKABLE = "lockable";
    private static final String BUILTIN_MACROS = MACRO_PREFIX + "binary -diff -merge -text\n";

    @NotNull
    private final Path workTreeRoot;
    @NotNull
    private final AttributeRuleSet rules;

    /**
     * The rules of each directory's .gitattributes, in file order.
     */
    private final Map<RepoPath, List<AttributesRule>> directoryRules = new ConcurrentHashMap<>();

    @Nullable
    private volatile Map<String, List<Attribute>> macros;

    public AttributeMatcher(@NotNull final Path workTreeRoot, @NotNull final AttributeRuleSet rules) {
        this.workTreeRoot = workTreeRoot;
        this.rules = rules;
    }

    /**
     * The attributes of the path like git computes them: info/attributes wins over all
     * .gitattributes files, a deeper file wins over the ones above it, and a later line wins within
     * a file. Macros set on the path are expanded. Unspecified attributes are left out.
     */
    @NotNull
    public Attributes getAttributes(@NotNull final RepoPath path, final boolean isDirectory) throws IOException {
        final Map<String, Attribute> result = new LinkedHashMap<>();
        if (!path.isRoot()) {
            final Map<String, List<Attribute>> macros = getMacros();
            collect(rules.getRules(), RepoPath.ROOT, path, isDirectory, macros, result);
            for (RepoPath directory = path.getParent(); directory != null; directory = directory.getParent()) {
                collect(getDirectoryRules(directory), directory, path, isDirectory, macros, result);
            }
        }
        final Attributes attributes = new Attributes();
        for (final Attribute attribute : result.values()) {
            if (attribute.getState() != Attribute.State.UNSPECIFIED) {
                attributes.put(attribute);
            }
        }
        return attributes;
    }

    /**
     * Whether the attribute "lockable" (Git LFS) is set for the file.
     */
    public boolean isLockable(@NotNull final RepoPath path) throws IOException {
        return getAttributes(path, false).isSet(LOCKABLE);
    }

    /**
     * Adds the attributes of the matching rules, visited from the last to the first, that are not
     * decided yet; {@code result} holds those of higher precedence already.
     */
    private static void collect(@NotNull final List<AttributesRule> rules, @NotNull final RepoPath directory,
                                @NotNull final RepoPath path, final boolean isDirectory,
                                @NotNull final Map<String, List<Attribute>> macros, @NotNull final Map<String, Attribute> result) {
        if (rules.isEmpty()) {
            return;
        }
        final RepoPath relative = path.relativeTo(directory);
        if (relative == null || relative.isRoot()) {
            return;
        }
        final String relativePath = relative.getRelativePath();
        for (int i = rules.size() - 1; i >= 0; i--) {
            final AttributesRule rule = rules.get(i);
            if (!isMacro(rule) && rule.isMatch(relativePath, isDirectory)) {
                fill(rule.getAttributes(), macros, result);
            }
        }
    }

    private static void fill(@NotNull final List<Attribute> attributes, @NotNull final Map<String, List<Attribute>> macros,
                             @NotNull final Map<String, Attribute> result) {
        for (int i = attributes.size() - 1; i >= 0; i--) {
            final Attribute attribute = attributes.get(i);
            if (result.containsKey(attribute.getKey())) {
                continue;
            }
            result.put(attribute.getKey(), attribute);
            // As in git, only a set macro expands, and it decides only what is still open.
            final List<Attribute> expansion = macros.get(attribute.getKey());
            if (expansion != null && attribute.getState() == Attribute.State.SET) {
                fill(expansion, macros, result);
            }
        }
    }

    /**
     * The macro definitions git honours: those of info/attributes, then of the top-level
     * .gitattributes, then the built-in "binary"; the first definition found, going from the last
     * line of a file to the first, wins.
     */
    @NotNull
    private Map<String, List<Attribute>> getMacros() throws IOException {
        Map<String, List<Attribute>> result = macros;
        if (result == null) {
            result = new HashMap<>();
            addMacros(rules.getRules(), result);
            addMacros(getDirectoryRules(RepoPath.ROOT), result);
            addMacros(parse(new ByteArrayInputStream(BUILTIN_MACROS.getBytes(StandardCharsets.UTF_8))), result);
            macros = result;
        }
        return result;
    }

    private static void addMacros(@NotNull final List<AttributesRule> rules, @NotNull final Map<String, List<Attribute>> result) {
        for (int i = rules.size() - 1; i >= 0; i--) {
            final AttributesRule rule = rules.get(i);
            if (isMacro(rule)) {
                result.putIfAbsent(rule.getPattern().substring(MACRO_PREFIX.length()), rule.getAttributes());
            }
        }
    }

    private static boolean isMacro(@NotNull final AttributesRule rule) {
        return rule.getPattern().startsWith(MACRO_PREFIX);
    }

    @NotNull
    private List<AttributesRule> getDirectoryRules(@NotNull final RepoPath directory) throws IOException {
        final List<AttributesRule> cached = directoryRules.get(directory);
        if (cached != null) {
            return cached;
        }
        final Path file = (directory.isRoot() ? workTreeRoot : workTreeRoot.resolve(directory.getRelativePath())).resolve(GITATTRIBUTES);
        List<AttributesRule> result = Collections.emptyList();
        // Like git, a .gitattributes that is a symbolic link is not followed.
        if (Files.isRegularFile(file) && !Files.isSymbolicLink(file)) {
            try (InputStream in = Files.newInputStream(file)) {
                result = parse(in);
            }
        }
        directoryRules.put(directory, result);
        return result;
    }

    @NotNull
    private static List<AttributesRule> parse(@NotNull final InputStream in) throws IOException {
        final AttributesNode node = new AttributesNode();
        node.parse(in);
        final List<AttributesRule> rules = node.getRules();
        return rules.isEmpty() ? Collections.emptyList() : List.copyOf(rules);
    }
}
