package norterex;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import org.eclipse.jgit.attributes.AttributesNode;
import org.eclipse.jgit.attributes.AttributesRule;
import org.jetbrains.annotations.NotNull;

/**
 * The repository-wide attribute rules of $GIT_DIR/info/attributes, which take precedence over every
 * .gitattributes file.
 */
public final class AttributeRuleSet {

    private static final AttributeRuleSet EMPTY = new AttributeRuleSet(Collections.emptyList());

    @NotNull
    private final List<AttributesRule> rules;

    private AttributeRuleSet(@NotNull final List<AttributesRule> rules) {
        this.rules = rules;
    }

    /**
     * Loads {@code <workTreeRoot>/.git/info/attributes}; gives the empty set when .git is no
     * directory or the file is missing.
     */
    @NotNull
    public static AttributeRuleSet load(@NotNull final File workTreeRoot) throws IOException {
        final File gitDir = new File(workTreeRoot, ".git");
        if (!gitDir.isDirectory()) {
            return EMPTY;
        }
        final File file = new File(gitDir, "info/attributes");
        if (!file.isFile()) {
            return EMPTY;
        }
        final AttributesNode node = new AttributesNode();
        try (InputStream in = Files.newInputStream(file.toPath())) {
            node.parse(in);
        }
        final List<AttributesRule> rules = node.getRules();
        return rules.isEmpty() ? EMPTY : new AttributeRuleSet(List.copyOf(rules));
    }

    @NotNull
    public static AttributeRuleSet empty() {
        return EMPTY;
    }

    /**
     * The rules in file order, macro definitions included.
     */
    @NotNull
    List<AttributesRule> getRules() {
        return rules;
    }
}
