package norterex;

import com.miratra.q.core.prop.BooleanProp;
import com.miratra.q.core.prop.QPropDescB;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.DateFormat;
import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Makes the streams the Changes view compares from files: a working-tree file, and a submodule
 * entry shown as the commit it is at.
 */
final class StreamFactory {
    static final BooleanProp cacheContentOption = new @QPropDescB(key = "log.changes.cacheContent", def = true, desc = "If set to `true` the Changes view reads index and commit content whole into memory.") BooleanProp() {
    };
    /**
     * Working-tree files larger than this are not read.
     */
    private static final long SIZE_LIMIT = 20 * 1024 * 1024;

    private StreamFactory() {
    }

    /**
     * The file's stream (a submodule's directory gives its HEAD commit) and whether it was too
     * large to read, then without a stream; null when the file does not exist.
     */
    @Nullable
    static Pair<StreamSource, Boolean> readWorkingTreeFile(@NotNull File file, @NotNull GitRepository repository, @NotNull RepoPath path, @NotNull DateFormat dateFormat) {
        if (file.isDirectory()) {
            FileEntry entry = repository.findSubmoduleEntry(path, null);
            return entry != null ? new Pair<>(create(entry, dateFormat), false) : null;
        }
        if (!file.isFile()) {
            return null;
        }
        if (file.length() > SIZE_LIMIT) {
            return new Pair<>(null, true);
        }
        return new Pair<>(() -> {
            try {
                return Files.newInputStream(file.toPath());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }, false);
    }

    /**
     * A submodule entry as text: "Subproject commit <id>" and the commit's date.
     */
    @NotNull
    static StreamSource create(@NotNull FileEntry entry, @Nullable DateFormat dateFormat) {
        String date = dateFormat != null ? dateFormat.format(new Date(entry.getLastModified())) : "";
        String text = "Subproject commit " + entry.getLinkTarget() + "\n" + date + "\n";
        return () -> new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
    }
}
