package norterex;

/**
 * How the patterns of an {@link IgnoreRuleSet} are applied. Patterns follow the .gitignore syntax,
 * where a matching pattern selects the path and a matching "!pattern" deselects it again.
 */
public enum RuleMode {

    /**
     * Git's exclude semantics: the last matching pattern decides.
     */
    EXCLUDE
}
