package norterex;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.error.YAMLException;

/**
 * Reads and writes the YAML files of {@link SettingsFile}s; one instance serves all settings files
 * of the program and writes one file at a time.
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
        Object root;
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            root = new Yaml(new SafeConstructor(new LoaderOptions())).load(reader);
        } catch (NoSuchFileException e) {
            return new LinkedHashMap<>();
        } catch (YAMLException e) {
            throw new IOException(file + ": " + e.getMessage(), e);
        }
        if (root == null) {
            return new LinkedHashMap<>();
        }
        if (!(root instanceof Map)) {
            throw new IOException(file + ": not a YAML mapping");
        }
        Map<String, Object> result = new LinkedHashMap<>();
        ((Map<?, ?>)root).forEach((key, value) -> result.put(String.valueOf(key), value));
        return result;
    }

    /**
     * Writes the mapping in block style to a temporary file beside the target, which then replaces
     * the target, so a failed write leaves the old file whole.
     */
    synchronized void save (@NotNull Path file, @NotNull Map<String, Object> root)
        throws IOException
    {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        Path folder = file.toAbsolutePath().getParent();
        Files.createDirectories(folder);
        Path temp = Files.createTempFile(folder, file.getFileName().toString(), ".tmp");
        try {
            try (Writer writer = Files.newBufferedWriter(temp, StandardCharsets.UTF_8)) {
                new Yaml(options).dump(root, writer);
            }
            Files.move(temp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } finally {
            Files.deleteIfExists(temp);
        }
    }
}
