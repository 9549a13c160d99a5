package norterex;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Reads and writes the YAML files of {@link SettingsFile}s through {@link ConfigFiles}; one
 * instance serves all settings files of the program and writes one file at a time.
 */
public final class SettingsManager
{
    /**
     * @return the file's top-level mapping, empty if the file does not exist
     * @throws IOException if the file can't be read or holds no YAML mapping
     */
    @NotNull Map<String, Object> load (@NotNull Path file)
        throws IOException
    {
        return Files.exists(file) ? ConfigFiles.load(file).getValues() : new LinkedHashMap<>();
    }

    /**
     * Writes the mapping so that a failed write leaves the old file whole.
     */
    synchronized void save (@NotNull Path file, @NotNull Map<String, Object> root)
        throws IOException
    {
        try {
            ConfigFiles.save(new ConfigDocument(root), file);
        } catch (UncheckedIOException e) {
            throw e.getCause();
        }
    }
}
