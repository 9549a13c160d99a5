package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The blame of a Git file: each line with the commit that last changed it.
 */
public final class BlameWindow extends FileWindow {
	private final RepoPaths path;

	BlameWindow(@NotNull FrameManager manager, @NotNull RepoPaths path, @NotNull List<String> lines) {
		super(manager, "blame", path.getRelativePath().getName() + " - Blame", lines);
		this.path = path;
	}

	@NotNull
	public RepoPaths getPath() {
		return path;
	}
}
