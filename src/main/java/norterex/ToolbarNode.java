package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * A group of a toolbar layout: its entries are toolbar items and submenu names (strings).
 */
public final class ToolbarNode {
	private final String group;
	private final List<Object> entries;

	public ToolbarNode(@NotNull String group, @NotNull List<Object> entries) {
		this.group = group;
		this.entries = entries;
	}

	@NotNull
	public String getGroup() {
		return group;
	}

	@NotNull
	public List<Object> getEntries() {
		return entries;
	}
}
