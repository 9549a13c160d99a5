package norterex;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * A whole YAML configuration document in memory: its root section, a mapping. Read and written
 * through {@link ConfigFiles}.
 */
public class ConfigDocument extends ConfigSection
{
	private final Map<String, Object> values;

	ConfigDocument(@NotNull final Map<String, Object> values)
	{
		super(values);
		this.values = values;
	}

	/**
	 * A new empty document.
	 */
	@NotNull
	public static ConfigDocument create()
	{
		return new ConfigDocument(new LinkedHashMap<>());
	}

	/**
	 * The root mapping, live, as SnakeYAML reads and writes it.
	 */
	@NotNull
	Map<String, Object> getValues()
	{
		return values;
	}
}
