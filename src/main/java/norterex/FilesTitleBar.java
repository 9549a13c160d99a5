package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The Files view's title bar: the title the factory makes.
 */
final class FilesTitleBar implements TitleBar {
    private final TitleBar bar;

    FilesTitleBar(@NotNull FilesLogView view, @NotNull String id, @NotNull String title, @NotNull TitleBarFactory factory) {
        this.bar = factory.create(title, null, null);
    }

    @Override
    public void setTitle(@NotNull String title) {
        bar.setTitle(title);
    }
}
