package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;

/**
 * A path in a repository on disk: the repository's work tree and the {@link RepoPath} in it.
 */
public final class RepoPaths {
	private final WorkTree repository;
	private final RepoPath relativePath;

	private RepoPaths(@NotNull WorkTree repository, @NotNull RepoPath relativePath) {
		this.repository = repository;
		this.relativePath = relativePath;
	}

	@NotNull
	public static RepoPaths create(@NotNull File root, @NotNull RepoPath relativePath) {
		return new RepoPaths(new WorkTree(root), relativePath);
	}

	@NotNull
	public WorkTree getRepository() {
		return repository;
	}

	@NotNull
	public RepoPath getRelativePath() {
		return relativePath;
	}

	/**
	 * The path's file on disk.
	 */
	@NotNull
	public File getFile() {
		return repository.getFile(relativePath);
	}

	@Override
	public String toString() {
		return getFile().getPath();
	}
}
