package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The title bar of a {@link LinkedTextPanel}: the title the factory makes.
 */
final class LinkTitleBar implements TitleBar {
	private final TitleBar bar;

	LinkTitleBar(@NotNull LinkedTextPanel owner, @NotNull String text, @Nullable String icon, @NotNull TitleBarFactory factory) {
		this.bar = factory.create(text, icon, null);
	}

	@Override
	public void setTitle(@NotNull String title) {
		bar.setTitle(title);
	}
}
