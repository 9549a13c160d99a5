package norterex;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A value in a {@link SettingsFile}: a mapping whose keys are read and set, or, under the key
 * {@code ""}, a single value such as a list item.
 */
public final class SettingsEntry
{
    /**
     * The file saved after each change, or {@code null} for a list item, which its list writes.
     */
    private final @Nullable SettingsFile file;
    private @Nullable Object value;

    SettingsEntry (@Nullable SettingsFile file, @Nullable Object value)
    {
        this.file = file;
        this.value = value;
    }

    public @Nullable String getString (@NotNull String key, @Nullable String defaultValue)
    {
        Object v = get(key);
        return v == null || v instanceof Map || v instanceof Iterable ? defaultValue : String.valueOf(v);
    }

    public void setString (@NotNull String key, @Nullable String value)
    {
        set(key, value);
    }

    public long getLong (@NotNull String key, long defaultValue)
    {
        Object v = get(key);
        if (v instanceof Number) {
            return ((Number)v).longValue();
        }
        if (v instanceof String) {
            try {
                return Long.parseLong(((String)v).trim());
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }
        return defaultValue;
    }

    public void setLong (@NotNull String key, long value)
    {
        set(key, value);
    }

    /**
     * The list under the key; it need not exist yet.
     */
    public @NotNull SettingsList getList (@NotNull String key)
    {
        return new SettingsList(this, key);
    }

    @Nullable Object get (@NotNull String key)
    {
        if (key.isEmpty()) {
            return value;
        }
        return value instanceof Map ? ((Map<?, ?>)value).get(key) : null;
    }

    void set (@NotNull String key, @Nullable Object newValue)
    {
        if (key.isEmpty()) {
            value = newValue;
        } else {
            asMap().put(key, newValue);
        }
        if (file != null) {
            file.changed();
        }
    }

    /**
     * The value as a mapping; a value that is none is replaced by an empty one.
     */
    @SuppressWarnings("unchecked")
    @NotNull Map<String, Object> asMap ()
    {
        if (!(value instanceof Map)) {
            value = new LinkedHashMap<String, Object>();
        }
        return (Map<String, Object>)value;
    }

    @Nullable SettingsFile getFile ()
    {
        return file;
    }
}
