package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;

/**
 * A file found in a repository: the repository's kind and root, and the file's path in it.
 */
public final class LocatedFile {
	private final VcsKind vcs;
	private final File root;
	private final RepoPath relativePath;

	public LocatedFile(@NotNull VcsKind vcs, @NotNull File root, @NotNull RepoPath relativePath) {
		this.vcs = vcs;
		this.root = root;
		this.relativePath = relativePath;
	}

	@NotNull
	public VcsKind getVcs() {
		return vcs;
	}

	@NotNull
	public File getRoot() {
		return root;
	}

	@NotNull
	public RepoPath getRelativePath() {
		return relativePath;
	}
}
