package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * The link a header label opens on a click, null while it has none.
 */
final class HoverLink implements ValueHolder {
	@Nullable
	private Object link;

	@Nullable
	@Override
	public Object get() {
		return link;
	}

	void set(@Nullable Object link) {
		this.link = link;
	}
}
