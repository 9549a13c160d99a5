package norterex;

import org.eclipse.swt.graphics.Image;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Receives a new image and link for a details panel's header label.
 */
@FunctionalInterface
public interface LabelUpdate {
	void update(@NotNull Content labelUpdate);

	/**
	 * The label's image and the URL a click on it opens (null: no link).
	 */
	final class Content {
		@Nullable
		public final Image image;
		@Nullable
		public final String link;

		public Content(@Nullable Image image, @Nullable String link) {
			this.image = image;
			this.link = link;
		}
	}
}
