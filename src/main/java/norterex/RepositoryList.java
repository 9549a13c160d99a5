package norterex;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The repositories the program knows: those of the {@link Workspace} (the main window's list) and
 * those opened only for a file of them; with the ones to reopen at start-up and the kind of the
 * last closed main window, kept in the configuration's "repositoryList" section.
 */
public final class RepositoryList {
	private static final String OPEN_AT_STARTUP = "openAtStartup";
	private static final String LAST_LOCAL = "lastLocal";

	private final Workspace workspace;
	private final ConfigSection section;
	/** Repositories not (yet) in the workspace, by their absolute directory. */
	private final List<RepositoryEntry> others = new ArrayList<>();

	public RepositoryList(@NotNull Workspace workspace, @NotNull ConfigSection section) {
		this.workspace = workspace;
		this.section = section;
	}

	/**
	 * The workspace's repositories.
	 */
	@NotNull
	public synchronized List<RepositoryEntry> getAll() {
		return new ArrayList<>(workspace.getRepositories());
	}

	/**
	 * All known repositories, the most recently added first (the workspace's in their order, then
	 * the others).
	 */
	@NotNull
	public synchronized List<RepositoryEntry> getRecent() {
		final List<RepositoryEntry> recent = new ArrayList<>(workspace.getRepositories());
		for (RepositoryEntry other : others) {
			if (!recent.contains(other)) {
				recent.add(other);
			}
		}
		Collections.reverse(recent);
		return recent;
	}

	/**
	 * The list's entry for the repository at the directory, created if there is none; a new one
	 * is added to the workspace only when a window shows it.
	 *
	 * @param hidden for a new entry: whether it is opened only for a file of it
	 * @param owner  told when the directory is no repository, null to tell nobody
	 */
	@NotNull
	public synchronized RepositoryEntry getOrCreate(@NotNull File directory, boolean hidden, @Nullable DialogHost owner) {
		final File absolute = directory.getAbsoluteFile().toPath().normalize().toFile();
		for (RepositoryEntry entry : getRecent()) {
			if (entry.getDirectory().equals(absolute)) {
				return entry;
			}
		}
		if (owner != null && RepositoryContext.findGitDir(absolute) == null && !new File(absolute, ".hg").isDirectory()) {
			MessageDialogs.showInfo("sgRepositoryListNoRepository", "Open", "'" + absolute + "' is no repository.", null, false, owner);
		}
		final RepositoryEntry entry = new RepositoryEntry(absolute, hidden);
		others.add(entry);
		return entry;
	}

	/**
	 * The repositories shown in the last main window closed, which reopen at start-up.
	 */
	@NotNull
	public synchronized Set<RepositoryEntry> getOpenAtStartup() {
		final Set<RepositoryEntry> result = new LinkedHashSet<>();
		final Object paths = section.getValue(OPEN_AT_STARTUP);
		if (paths instanceof List) {
			for (Object path : (List<?>) paths) {
				result.add(getOrCreate(new File(String.valueOf(path)), false, null));
			}
		}
		return result;
	}

	public synchronized void setOpenAtStartup(@NotNull Collection<RepositoryEntry> repositories) {
		final List<String> paths = new ArrayList<>();
		for (RepositoryEntry repository : repositories) {
			if (!repository.isHidden()) {
				paths.add(repository.getDirectory().getPath());
			}
		}
		section.setValue(OPEN_AT_STARTUP, paths);
	}

	/**
	 * Whether the last main window closed showed local repositories; true if none was closed yet.
	 */
	public synchronized boolean isLastLocal() {
		return !Boolean.FALSE.equals(section.getValue(LAST_LOCAL));
	}

	public synchronized void setLastLocal(boolean local) {
		section.setValue(LAST_LOCAL, local);
	}
}
