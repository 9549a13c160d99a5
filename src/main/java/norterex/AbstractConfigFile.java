package norterex;

import java.nio.file.Path;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Base of a configuration kept in a YAML file: the file is opened through a {@link ConfigStore}
 * and subclasses read and change it through {@link #configRoot}.
 */
public abstract class AbstractConfigFile
{
	/**
	 * The file's root section, a {@link LockableConfigNode}: group changes with its runAtomically.
	 */
	protected final ConfigSection configRoot;
	private final LockableConfigNode root;
	private final Set<String> filenamePatterns;

	/**
	 * @param filenamePatterns the names (glob patterns) of the files that belong to this
	 *                         configuration, kept for those who copy or reset configurations
	 */
	protected AbstractConfigFile(@NotNull final Path backingFile, @NotNull final ConfigStore store, @NotNull final Set<String> filenamePatterns)
	{
		this.filenamePatterns = Collections.unmodifiableSet(new LinkedHashSet<>(filenamePatterns));
		root = store.open(backingFile);
		configRoot = root;
	}

	@NotNull
	public final Set<String> getFilenamePatterns()
	{
		return filenamePatterns;
	}

	/**
	 * Writes the file if anything changed since it was last written.
	 */
	public final void save()
	{
		root.saveIfModified();
	}
}
