/*
 * Pairs a work-tree file with a clean filter and reads the file's whole content through that
 * filter.
 */
package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

import org.jetbrains.annotations.NotNull;

/**
 * A work-tree file read through its clean filter.
 */
public final class FilteredFile {
    private final FileInfo file;
    private final CleanFilter filter;

    public FilteredFile(@NotNull final FileInfo file, @NotNull final CleanFilter filter) {
        this.file = file;
        this.filter = filter;
    }

    @NotNull
    FileInfo getFile() {
        return file;
    }

    @NotNull
    CleanFilter getFilter() {
        return filter;
    }

    @NotNull
    byte[] readFiltered() throws IOException {
        // Try-with-resources closes the filter's wrapping stream. readAllBytes holds the entire
        // filtered content in memory, so memory use grows with the file's size.
        try (InputStream in = filter.wrap(Files.newInputStream(Assertions.assertNotNull(file.getPath())))) {
            return in.readAllBytes();
        }
    }
}
