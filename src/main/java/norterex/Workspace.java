package norterex;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The repositories the user opened, kept in the configuration's "repositories" list.
 */
public final class Workspace {
	private final ConfigSection config;
	private final List<RepositoryEntry> repositories = new ArrayList<>();

	public Workspace(@NotNull ConfigSection config) {
		this.config = config;
		final Object stored = config.getValue("repositories");
		if (stored instanceof List) {
			for (Object path : (List<?>) stored) {
				repositories.add(new RepositoryEntry(new File(String.valueOf(path))));
			}
		}
	}

	@NotNull
	public List<RepositoryEntry> getRepositories() {
		return Collections.unmodifiableList(repositories);
	}

	/**
	 * Adds the repository unless it is there already.
	 *
	 * @return the workspace's entry for the directory
	 */
	@NotNull
	public RepositoryEntry add(@NotNull File directory) {
		final RepositoryEntry entry = new RepositoryEntry(directory.getAbsoluteFile());
		final int index = repositories.indexOf(entry);
		if (index >= 0) {
			return repositories.get(index);
		}
		repositories.add(entry);
		final List<String> paths = new ArrayList<>();
		for (RepositoryEntry repository : repositories) {
			paths.add(repository.getDirectory().getPath());
		}
		config.setValue("repositories", paths);
		return entry;
	}
}
