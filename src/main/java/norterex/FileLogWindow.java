package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The log of a file: one line per commit that changed it.
 */
public final class FileLogWindow extends FileWindow {
	private final RepoPaths path;

	FileLogWindow(@NotNull FrameManager manager, @NotNull RepoPaths path, @NotNull List<String> commits) {
		super(manager, "fileLog", path.getRelativePath().getName() + " - Log", commits);
		this.path = path;
	}

	@NotNull
	public WorkTree getRepository() {
		return path.getRepository();
	}

	@NotNull
	public RepoPath getRelativePath() {
		return path.getRelativePath();
	}
}
