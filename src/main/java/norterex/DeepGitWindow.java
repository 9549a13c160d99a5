package norterex;

import java.io.File;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Deep Git on a file: each line with the commit that brought it in, following the file's renames.
 */
public final class DeepGitWindow extends FileWindow {
	private final File file;

	DeepGitWindow(@NotNull FrameManager manager, @NotNull RepoPaths path, @NotNull List<String> lines) {
		super(manager, "deepGit", path.getRelativePath().getName() + " - Deep Git", lines);
		this.file = path.getFile();
	}

	@NotNull
	public File getFile() {
		return file;
	}
}
