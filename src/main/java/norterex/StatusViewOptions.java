package norterex;

/**
 * The view options a {@link StateResolver} reads to decide which status entries a view shows.
 */
public interface StatusViewOptions {
    boolean isShowAllFiles();

    boolean isShowUnmodified();

    boolean isShowUnversioned();

    boolean isShowIgnored();

    boolean isShowRenameSources();

    boolean isShowSkipped();

    boolean isShowIndexOnlyChanges();

    boolean isStagedOnly();

    boolean isWorktreeOnly();
}
