package norterex;

/**
 * How the Files view's directory tree starts: whether the root comes expanded.
 */
final class DefaultFiles {
    static final DefaultFiles DEFAULT = new DefaultFiles(true);

    final boolean expandRoot;

    private DefaultFiles(boolean expandRoot) {
        this.expandRoot = expandRoot;
    }
}
