package norterex;

/**
 * The application's view options: whether the Files view's title names the index or working tree
 * it shows (with the property log.files.showModeInTitle).
 */
public final class AppOptions {
    private final boolean showModeInTitle;

    public AppOptions(boolean showModeInTitle) {
        this.showModeInTitle = showModeInTitle;
    }

    public boolean isShowModeInTitle() {
        return showModeInTitle;
    }
}
