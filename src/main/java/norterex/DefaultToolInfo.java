package norterex;

import java.io.File;
import java.io.IOException;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.Repository;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The variable values of a repository and its selected file: the selection's path (also as
 * selected file, and as patch file when it is a file), the repository directory, and the branch
 * and commit of the repository's HEAD, read when asked for.
 */
public final class DefaultToolInfo implements ToolInfo
{
	private static final Logger LOG = LoggerFactory.getLogger("sc.tools");

	private final RepositoryEntry repository;
	@Nullable
	private final File selection;

	public DefaultToolInfo(@NotNull final RepositoryEntry repository, @Nullable final File selection)
	{
		this.repository = repository;
		this.selection = selection;
	}

	@Override
	@Nullable
	public String getValue(@NotNull final String name)
	{
		if (name.equals(Tool.SELECTED_PATH.getName()) || name.equals(Tool.SELECTED_FILE.getName()))
			return selection != null ? selection.getAbsolutePath() : null;
		if (name.equals(Tool.PATCH_FILE.getName()))
			return selection != null && selection.isFile() ? selection.getAbsolutePath() : null;
		if (name.equals(Tool.REPOSITORY_DIR.getName()))
			return repository.getDirectory().getAbsolutePath();
		if (name.equals(Tool.BRANCH.getName()) || name.equals(Tool.COMMIT.getName()))
			return readHead(name.equals(Tool.BRANCH.getName()));
		return null;
	}

	// the short name of the checked out branch (null while detached), or the HEAD commit's id
	@Nullable
	private String readHead(final boolean branch)
	{
		try (Git git = Git.open(repository.getDirectory()))
		{
			final Repository repo = git.getRepository();
			if (branch)
			{
				final String fullBranch = repo.getFullBranch();
				return fullBranch != null && fullBranch.startsWith(Constants.R_HEADS) ? Repository.shortenRefName(fullBranch) : null;
			}
			final ObjectId head = repo.resolve(Constants.HEAD);
			return head != null ? head.name() : null;
		} catch (final IOException e)
		{
			LOG.warn("Cannot read HEAD of " + repository + ": " + e.getMessage());
			return null;
		}
	}
}
