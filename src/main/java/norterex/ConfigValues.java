package norterex;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Typed reading and writing of the values under a configuration section's keys.
 */
public final class ConfigValues
{
	private ConfigValues()
	{
	}

	/**
	 * The strings of the list under key, in their order, as a new modifiable set; defaultValue
	 * when the key holds no list.
	 */
	@NotNull
	public static Set<String> getStringSet(@NotNull final String key, @NotNull final Set<String> defaultValue, @NotNull final ConfigSection node)
	{
		final Object value = node.getValue(key);
		if (!(value instanceof List))
			return defaultValue;

		final Set<String> result = new LinkedHashSet<>();
		for (final Object item : (List<?>) value)
			if (item != null && !(item instanceof Map) && !(item instanceof List))
				result.add(String.valueOf(item));
		return result;
	}

	/**
	 * Writes values as a list under key; an empty set removes the key.
	 */
	public static void setStringSet(@NotNull final String key, @NotNull final Set<String> values, @NotNull final ConfigSection node)
	{
		node.setValue(key, values.isEmpty() ? null : new ArrayList<>(values));
	}

	/**
	 * The scalar under key as text; defaultValue when there is none.
	 */
	@Nullable
	public static String getString(@NotNull final String key, @Nullable final String defaultValue, @NotNull final ConfigSection node)
	{
		final Object value = node.getValue(key);
		if (value == null || value instanceof Map || value instanceof List)
			return defaultValue;
		return String.valueOf(value);
	}

	/**
	 * Null removes the key.
	 */
	public static void setString(@NotNull final String key, @Nullable final String value, @NotNull final ConfigSection node)
	{
		node.setValue(key, value);
	}

	/**
	 * The boolean under key (true/false, also written as text); defaultValue for none or another
	 * value.
	 */
	@Nullable
	public static Boolean getBoolean(@NotNull final String key, @Nullable final Boolean defaultValue, @NotNull final ConfigSection node)
	{
		final Object value = node.getValue(key);
		if (value instanceof Boolean)
			return (Boolean) value;
		if (value instanceof String)
		{
			final String text = ((String) value).trim().toLowerCase(Locale.ROOT);
			if (text.equals("true"))
				return Boolean.TRUE;
			if (text.equals("false"))
				return Boolean.FALSE;
		}
		return defaultValue;
	}

	/**
	 * Null removes the key.
	 */
	public static void setBoolean(@NotNull final String key, @Nullable final Boolean value, @NotNull final ConfigSection node)
	{
		node.setValue(key, value);
	}
}
