package norterex;

import java.io.File;

import com.miratra.norterex.MainContext;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Finds the repository a path given from outside (e.g. on the command line) lies in.
 */
public final class RepositoryResolver {
	/**
	 * @param path  a repository's directory or a file or directory in it
	 * @param owner told when the path lies in no repository, null to tell nobody
	 * @return the known repository whose work tree contains the path (the innermost one), null if
	 * there is none
	 */
	@Nullable
	public RepositoryEntry resolve(@NotNull File path, @NotNull MainContext context, @Nullable DialogHost owner) {
		final File absolute = path.getAbsoluteFile().toPath().normalize().toFile();
		for (File dir = absolute; dir != null; dir = dir.getParentFile()) {
			if (RepositoryContext.findGitDir(dir) != null || new File(dir, ".hg").isDirectory()) {
				return context.getServices().getRepositories().getOrCreate(dir, false, null);
			}
		}
		if (owner != null) {
			MessageDialogs.showInfo("sgRepositoryResolverNotInRepository", "Open", "'" + path + "' is not located in a repository.", null, false, owner);
		}
		return null;
	}
}
