package norterex;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.miratra.sc.application.Application;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.error.YAMLException;

/**
 * Reads and writes YAML configuration files (through SnakeYAML), and keeps the program's own
 * configuration files: the main one in the settings directory and those opened through
 * {@link #getProgramStore()}.
 */
public final class ConfigFiles
{
	private static final ConfigStore PROGRAM_STORE = new ConfigStore();

	private ConfigFiles()
	{
	}

	/**
	 * Reads file; an empty file gives an empty document.
	 *
	 * @throws IOException when the file cannot be read, is no valid YAML or its top level is no
	 *                     mapping
	 */
	@NotNull
	public static ConfigDocument load(@NotNull final Path file) throws IOException
	{
		final Object data;
		try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8))
		{
			data = new Yaml(new SafeConstructor(new LoaderOptions())).load(reader);
		} catch (final YAMLException e)
		{
			throw new IOException("Invalid YAML in " + file + ": " + e.getMessage(), e);
		}

		if (data == null)
			return ConfigDocument.create();
		if (!(data instanceof Map))
			throw new IOException("Unsupported file format.");

		return new ConfigDocument(toStringKeys((Map<?, ?>) data));
	}

	/**
	 * Writes doc to file through a temporary file beside it, so that a failed write leaves the old
	 * file whole; missing parent directories are created.
	 *
	 * @throws UncheckedIOException when the file cannot be written
	 */
	public static void save(@NotNull final ConfigDocument doc, @NotNull final Path file)
	{
		final DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		options.setIndent(2);
		options.setIndicatorIndent(2);
		options.setIndentWithIndicator(true);
		options.setSplitLines(false);

		try
		{
			final Path dir = file.toAbsolutePath().getParent();
			Files.createDirectories(dir);
			final Path temp = Files.createTempFile(dir, file.getFileName().toString() + "-", ".tmp");
			try
			{
				try (Writer writer = Files.newBufferedWriter(temp, StandardCharsets.UTF_8))
				{
					new Yaml(options).dump(doc.getValues(), writer);
				}
				FileUtil.moveWithRetry(temp, file);
			} finally
			{
				Files.deleteIfExists(temp);
			}
		} catch (final IOException e)
		{
			throw new UncheckedIOException("Failed to write " + file + ": " + e.getMessage(), e);
		}
	}

	/**
	 * The program's main configuration file: "&lt;name in lower case&gt;.yml" in its settings
	 * directory.
	 */
	@NotNull
	public static File getFile(@NotNull final Application application)
	{
		return new File(application.getSettingsDir(), application.getName().toLowerCase(Locale.ROOT) + ".yml");
	}

	/**
	 * Writes the program's configuration back: the main configuration file (created when missing)
	 * and every file of {@link #getProgramStore()} changed since it was last written.
	 */
	public static void write(@NotNull final Application application)
	{
		PROGRAM_STORE.open(getFile(application).toPath()).save();
		PROGRAM_STORE.saveAll();
	}

	/**
	 * The store of the program's configuration files (such as the tools registry), written by
	 * {@link #write(Application)}.
	 */
	@NotNull
	public static ConfigStore getProgramStore()
	{
		return PROGRAM_STORE;
	}

	// SnakeYAML gives keys as read (numbers, booleans); configuration sections use text keys
	@NotNull
	private static Map<String, Object> toStringKeys(@NotNull final Map<?, ?> map)
	{
		final Map<String, Object> result = new LinkedHashMap<>();
		for (final Map.Entry<?, ?> entry : map.entrySet())
			result.put(String.valueOf(entry.getKey()), toStringKeysDeep(entry.getValue()));
		return result;
	}

	@Nullable
	private static Object toStringKeysDeep(@Nullable final Object value)
	{
		if (value instanceof Map)
			return toStringKeys((Map<?, ?>) value);
		if (value instanceof List)
		{
			final List<Object> result = new ArrayList<>();
			for (final Object item : (List<?>) value)
				result.add(toStringKeysDeep(item));
			return result;
		}
		return value;
	}
}
