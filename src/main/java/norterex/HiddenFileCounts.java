package norterex;

/**
 * How many files a view hides, per group: possibly modified, unchanged and ignored.
 */
public final class HiddenFileCounts {
    final int modified;
    final int unchanged;
    final int ignored;

    private HiddenFileCounts(int modified, int unchanged, int ignored) {
        this.modified = modified;
        this.unchanged = unchanged;
        this.ignored = ignored;
    }

    public static HiddenFileCounts of(int modified, int unchanged, int ignored) {
        return new HiddenFileCounts(modified, unchanged, ignored);
    }
}
