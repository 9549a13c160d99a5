/*
 * Walks a file tree and matches what is on disk against the scanner's index state. Each directory
 * that is walked into pushes its repository path and action onto two parallel stacks in
 * preVisitDirectory, and postVisitDirectory pops them. Index entries met on the walk are marked
 * processed. When a directory is left, its unprocessed index children go to the scanner's
 * visitEntry. A cancelled report sets the shared interrupted flag and ends the walk.
 */
package norterex;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Walks a work tree for {@link StatusScanner#scanPaths}: classifies each directory (skipping
 * .git, ignored and, if so configured, untracked ones), hands submodules and files to the
 * scanner, and after each directory reports the index entries below it that are not on disk.
 * Stops when the report is cancelled.
 */
final class StatusFileVisitor extends SimpleFileVisitor<Path> {
    private final StatusScanner scanner;
    private final StatusReport report;
    /**
     * This is a one-element array, so the caller can see after the walk whether it stopped on
     * cancellation.
     */
    private final boolean[] interrupted;
    private final Path workPath;
    private final PathFilter pathFilter;
    private final PathConverter converter;
    private final IgnoreMatcher sparseRules;
    private final ScanSummary summary;
    private final boolean isLinkedDir;
    private final Path rootPath;
    private final Set<RepoPath> skippedDirs;
    /**
     * It is passed to every visitEntry call, and visitFile skips any path already in it.
     */
    private final Set<RepoPath> visitedPaths = new HashSet<>();
    private final List<RepoPath> dirPaths = new ArrayList<>();
    /**
     * An entry may be null, for a directory the filter includes without giving it an action.
     */
    private final List<DirectoryAction> dirActions = new ArrayList<>();

    StatusFileVisitor(@NotNull final StatusScanner scanner, @NotNull final StatusReport report, @NotNull final boolean[] interrupted,
                      @NotNull final Path workPath, @NotNull final PathFilter pathFilter, @NotNull final PathConverter converter,
                      @Nullable final IgnoreMatcher sparseRules, @NotNull final ScanSummary summary, final boolean isLinkedDir,
                      @NotNull final Path rootPath, @NotNull final Set<RepoPath> skippedDirs) {
        this.scanner = scanner;
        this.report = report;
        this.interrupted = interrupted;
        this.workPath = workPath;
        this.pathFilter = pathFilter;
        this.converter = converter;
        this.sparseRules = sparseRules;
        this.summary = summary;
        this.isLinkedDir = isLinkedDir;
        this.rootPath = rootPath;
        this.skippedDirs = skippedDirs;
    }

    @Override
    @SneakyThrows
    public FileVisitResult preVisitDirectory(@NotNull final Path dir, @NotNull final BasicFileAttributes attrs) {
        if (report.isCancelled()) {
            interrupted[0] = true;
            return FileVisitResult.TERMINATE;
        }
        final RepoPath path = converter.toRepoPath(dir);
        // A directory below the root with the .git name is skipped with its whole subtree. The
        // root itself is never skipped this way.
        if (!path.isRoot() && path.getName().equals(RepositoryContext.DOT_GIT.getName())) {
            return FileVisitResult.SKIP_SUBTREE;
        }
        final IndexEntry entry = scanner.getIndexState().lookup(path).getEntry(true);
        // A submodule directory is never walked into. It is handed to the scanner once, with the
        // enclosing directory's action, because this directory has not been pushed yet.
        if (entry != null && entry.getType() == EntryType.submodule) {
            if (!entry.isProcessed()) {
                scanner.visitEntry(path.requireParent(), currentAction(), entry, report, scanner.ignoreRules, sparseRules, scanner.attributeRules, pathFilter, summary, visitedPaths);
            }
            return FileVisitResult.SKIP_SUBTREE;
        }
        final DirectoryAction action = pathFilter.getAction(path, false);
        if (!pathFilter.includes(path) && action == null) {
            return FileVisitResult.SKIP_SUBTREE;
        }
        // It is marked before processEntry, so the parent's postVisitDirectory will not hand it to
        // visitEntry again, even if this directory is skipped next.
        if (entry != null) {
            entry.setProcessed(true);
        }
        // true: classify against the work tree and its ignore rules, not the index alone
        if (action != null && !scanner.processEntry(path, action, scanner.ignoreRules, sparseRules, scanner.indexStatus, true, false,
                scanner.workTree, scanner.fileSystem, summary, report)) {
            // Directories that processEntry rejects are recorded for the caller and are not
            // descended into.
            skippedDirs.add(path);
            return FileVisitResult.SKIP_SUBTREE;
        }
        dirPaths.add(path);
        dirActions.add(action);
        return FileVisitResult.CONTINUE;
    }

    @Override
    @SneakyThrows
    public FileVisitResult visitFile(@NotNull final Path file, @NotNull final BasicFileAttributes attrs) {
        if (report.isCancelled()) {
            interrupted[0] = true;
            return FileVisitResult.TERMINATE;
        }
        if (attrs.isOther()) {
            return FileVisitResult.CONTINUE;
        }
        final RepoPath path = converter.toRepoPath(file);
        // Set.add returns false for a path already seen, so each file is emitted at most once.
        if (!pathFilter.accepts(path, true) || !visitedPaths.add(path)) {
            return FileVisitResult.CONTINUE;
        }
        final IndexEntry entry = scanner.getIndexState().lookup(path).getEntry(false);
        if (entry != null) {
            entry.setProcessed(true);
        }
        // For a linked directory, the file is read at the same relative place under rootPath. For
        // example, workPath /w/sub, file /w/sub/a.txt and rootPath /r give /r/a.txt.
        final Path diskPath = isLinkedDir ? rootPath.resolve(workPath.relativize(file)) : file;
        final FileEntry fileEntry = StatusScanner.createFileEntry(diskPath, attrs, path, scanner.precomposeUnicode);
        final DirectoryAction parentAction = currentAction();
        // The summary goes in only when the enclosing directory has no action or the DEFAULT one;
        // otherwise null is passed.
        scanner.emitEntries(path, fileEntry, entry, null, scanner.ignoreRules, sparseRules, scanner.attributeRules,
            parentAction == null || parentAction == DirectoryAction.DEFAULT ? summary : null, report);
        return FileVisitResult.CONTINUE;
    }

    @Override
    public FileVisitResult visitFileFailed(@NotNull final Path file, @NotNull final IOException exc) {
        StatusScanner.log.error("Cannot read " + file + ": " + exc.getMessage());
        return FileVisitResult.CONTINUE;
    }

    @Override
    @SneakyThrows
    public FileVisitResult postVisitDirectory(@NotNull final Path dir, @Nullable final IOException exc) {
        // The top of each stack belongs to dir, since the walk pairs these calls with
        // preVisitDirectory in nested order. Skipped subtrees get neither call.
        final int last = dirPaths.size() - 1;
        final RepoPath path = dirPaths.remove(last);
        final DirectoryAction action = dirActions.remove(last);
        final IndexEntry entry = scanner.getIndexState().lookup(path).getEntry(true);
        // Children still unprocessed were not met during this directory's walk, so the scanner
        // handles them from the index with this directory's action.
        if (entry != null && entry.getType() == EntryType.directory) {
            for (IndexEntry child : entry.getChildren()) {
                if (!child.isProcessed()) {
                    scanner.visitEntry(path, action, child, report, scanner.ignoreRules, sparseRules, scanner.attributeRules, pathFilter, summary, visitedPaths);
                }
            }
        }
        return FileVisitResult.CONTINUE;
    }

    @Nullable
    private DirectoryAction currentAction() {
        return dirActions.isEmpty() ? null : dirActions.get(dirActions.size() - 1);
    }
}
