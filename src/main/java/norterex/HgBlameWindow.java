package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The annotation of a Mercurial file: each line with the changeset that last changed it.
 */
public final class HgBlameWindow extends FileWindow {
	HgBlameWindow(@NotNull FrameManager manager, @NotNull RepoPaths path, @NotNull List<String> lines) {
		super(manager, "hgBlame", path.getRelativePath().getName() + " - Blame", lines);
	}
}
