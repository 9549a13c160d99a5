/*
 * Classifies a directory in a status scan; each constant carries a label, which is its name in
 * lower case.
 */
package norterex;

/**
 * How a status scan classifies a directory.
 */
public enum DirectoryState {
    TRACKED("tracked"),
    MODIFIED("modified"),
    UNTRACKED("untracked"),
    IGNORED("ignored"),
    SKIPPED("skipped");

    private final String label;

    DirectoryState(final String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
