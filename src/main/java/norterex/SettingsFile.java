package norterex;

import java.io.IOException;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * A YAML settings file: read once when the object is made, then saved in full after each change
 * to its {@link #settings}.
 */
public abstract class SettingsFile
{
    private static final Logger LOG = LoggerFactory.getLogger("norterex.settings");

    /**
     * The file's top-level mapping.
     */
    protected final SettingsEntry settings;
    private final Path file;
    private final SettingsManager manager;
    private final Set<SettingsFile> protection;
    private int batchDepth;
    private boolean dirty;

    /**
     * @param protection the settings files that are never written; a file that could not be read
     *                   adds itself, so that its content stays for the user to mend
     */
    protected SettingsFile (@NotNull Path file, @NotNull SettingsManager manager, @NotNull Set<SettingsFile> protection)
    {
        this.file = file;
        this.manager = manager;
        this.protection = protection;
        Map<String, Object> root;
        try {
            root = manager.load(file);
        } catch (IOException e) {
            LOG.warn("Failed to read " + file + "; it will not be written", e);
            protection.add(this);
            root = new LinkedHashMap<>();
        }
        settings = new SettingsEntry(this, root);
    }

    /**
     * Runs the changes and saves once at the end.
     */
    final synchronized void batch (@NotNull Runnable changes)
    {
        batchDepth++;
        try {
            changes.run();
        } finally {
            batchDepth--;
            if (batchDepth == 0 && dirty) {
                save();
            }
        }
    }

    final synchronized void changed ()
    {
        if (batchDepth > 0) {
            dirty = true;
        } else {
            save();
        }
    }

    private void save ()
    {
        dirty = false;
        if (protection.contains(this)) {
            return;
        }
        try {
            manager.save(file, settings.asMap());
        } catch (IOException e) {
            LOG.warn("Failed to write " + file, e);
        }
    }
}
