/*
 * Walks every regular file under the work-tree root, skipping anything inside a ".git" directory,
 * and checks whether the file starts with the Git-LFS pointer header. Each result is stored in the
 * cache under a slash-separated repository path. A failing walk is logged and ends the update,
 * leaving entries already stored; a file that cannot be read counts as no pointer.
 */
package norterex;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;

/**
 * Walks a work tree and records in the cache which files are Git-LFS pointer files.
 */
public final class LfsStateUpdater {
    /**
     * Compared byte for byte with the start of each file.
     */
    private static final byte[] POINTER_START = "version https://git-lfs.github.com/spec/".getBytes(StandardCharsets.US_ASCII);

    private final WorkTree workTree;
    private final LfsStateCache cache;

    public LfsStateUpdater(@NotNull final WorkTree workTree, @NotNull final LfsStateCache cache) {
        this.workTree = workTree;
        this.cache = cache;
    }

    /**
     * @param pointersOnly record only the pointer files, not the others
     */
    public void update(final boolean pointersOnly) {
        final Path root = workTree.getRoot().toPath();
        try (Stream<Path> files = Files.walk(root)) {
            // The separators on both sides match only a whole ".git" path component.
            files.filter(p -> !p.toString().contains(File.separator + ".git" + File.separator) && Files.isRegularFile(p)).forEach(p -> {
                final boolean pointer = isPointer(p);
                // With pointersOnly, non-pointer files are not stored, so earlier cache entries
                // for them stay as they were.
                if (pointer || !pointersOnly) {
                    // Example: the Windows relative path "a\b.bin" becomes "a/b.bin".
                    cache.put(RepoPath.fromRelative(root.relativize(p).toString().replace(File.separatorChar, '/')), pointer);
                }
            });
        } catch (IOException e) {
            StatusScanner.log.error("Updating Git-LFS states failed: " + e.getMessage());
        }
    }

    private static boolean isPointer(final Path file) {
        try (InputStream in = Files.newInputStream(file)) {
            // A file shorter than the header yields fewer bytes, so the length check in
            // Arrays.equals fails.
            final byte[] start = in.readNBytes(POINTER_START.length);
            return java.util.Arrays.equals(start, POINTER_START);
        } catch (IOException e) {
            return false;
        }
    }
}
