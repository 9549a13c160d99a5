package norterex;

/**
 * How many files a view hides, per group: possibly modified, unchanged and ignored.
 */
public final class ChangeRange {
    final int modified;
    final int unchanged;
    final int ignored;

    private ChangeRange(int modified, int unchanged, int ignored) {
        this.modified = modified;
        this.unchanged = unchanged;
        this.ignored = ignored;
    }

    public static ChangeRange of(int modified, int unchanged, int ignored) {
        return new ChangeRange(modified, unchanged, ignored);
    }
}
