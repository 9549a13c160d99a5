package norterex;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * The configuration files a program has open: each file is read once and shared by all that open
 * it, and {@link #saveAll()} writes those changed since they were last written.
 */
public final class ConfigStore
{
	private final Map<Path, LockableConfigNode> nodes = new LinkedHashMap<>();

	public ConfigStore()
	{
	}

	/**
	 * The root of file, read on first use; a file that does not exist yet starts empty.
	 *
	 * @throws UncheckedIOException when the file exists but cannot be read as a YAML mapping, so
	 *                              that it is not overwritten with an empty configuration
	 */
	@NotNull
	synchronized LockableConfigNode open(@NotNull final Path file)
	{
		final Path key = file.toAbsolutePath().normalize();
		LockableConfigNode node = nodes.get(key);
		if (node == null)
		{
			final Map<String, Object> values;
			try
			{
				values = Files.exists(key) ? ConfigFiles.load(key).getValues() : new LinkedHashMap<>();
			} catch (final IOException e)
			{
				throw new UncheckedIOException("Failed to read " + key + ": " + e.getMessage(), e);
			}
			node = new LockableConfigNode(values, key);
			nodes.put(key, node);
		}
		return node;
	}

	/**
	 * Writes each open file that changed since it was last written.
	 */
	public void saveAll()
	{
		final List<LockableConfigNode> toSave;
		synchronized (this)
		{
			toSave = new ArrayList<>(nodes.values());
		}
		for (final LockableConfigNode node : toSave)
			node.saveIfModified();
	}
}
