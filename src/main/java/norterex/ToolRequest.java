package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What a tool is run on: a repository and the file or directory selected in it; a view of the
 * repository's files hands in the selected file, the repositories view the repository's directory.
 */
public final class ToolRequest
{
	@Nullable
	private final String title;
	private final RepositoryEntry repository;
	@Nullable
	private final File selection;

	/**
	 * @param title     names what the tool runs on, e.g. in the output window; null for none
	 * @param selection the selected file or directory, null for none
	 */
	public ToolRequest(@Nullable final String title, @NotNull final RepositoryEntry repository, @Nullable final File selection)
	{
		this.title = title;
		this.repository = repository;
		this.selection = selection;
	}

	/**
	 * The request for the first repository of the selection that is on this computer, with its
	 * directory selected; null if there is none.
	 */
	@Nullable
	public static ToolRequest forRepository(@NotNull final Selection selection)
	{
		for (final SelectableItem item : selection.getItems())
		{
			if (item instanceof RepositoryEntry && ((RepositoryEntry) item).isLocal())
			{
				final RepositoryEntry entry = (RepositoryEntry) item;
				return new ToolRequest(entry.getName(), entry, entry.getDirectory());
			}
		}
		return null;
	}

	@Nullable
	public String getTitle()
	{
		return title;
	}

	@NotNull
	public RepositoryEntry getRepository()
	{
		return repository;
	}

	@Nullable
	public File getSelection()
	{
		return selection;
	}
}
