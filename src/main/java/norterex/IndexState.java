package norterex;

import java.io.IOException;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jgit.dircache.DirCacheEntry;
import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.FileMode;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.ObjectInserter;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.treewalk.TreeWalk;
import org.eclipse.jgit.util.FS;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The index of a repository joined with its HEAD tree, as a tree of {@link IndexEntry}s, with the
 * comparison of a work-tree file against its entry. A scan entry's index state is an IndexState
 * too: it carries only the entry's {@link ChangeType}.
 */
public final class IndexState {
    private final IndexSnapshot snapshot;
    private final boolean lfsEnabled;
    private final Map<RepoPath, IndexEntry> entries = new LinkedHashMap<>();
    private PathNormalizer normalizer = PathNormalizer.IDENTITY;
    private LfsInfo lfsInfo = new LfsInfo(java.util.Collections.emptyList(), java.util.Collections.emptyList());
    private final ChangeType changeType;

    private IndexState(@Nullable final IndexSnapshot snapshot, final boolean lfsEnabled, @Nullable final ChangeType changeType) {
        this.snapshot = snapshot;
        this.lfsEnabled = lfsEnabled;
        this.changeType = changeType;
    }

    /**
     * The index state of one scan entry.
     */
    public IndexState(@NotNull final ChangeType changeType) {
        this(null, false, changeType);
    }

    @NotNull
    public static IndexState create(@NotNull final IndexSnapshot snapshot, @NotNull final Repository repository, @NotNull final FS fileSystem) {
        return new IndexState(snapshot, new RepositoryContext(repository).isLfsEnabled(), null);
    }

    /**
     * The scan entry's change of the index against HEAD.
     */
    public ChangeType getChangeType() {
        return changeType;
    }

    /**
     * Rebuilds the entries within the filter from HEAD's tree and the index snapshot.
     */
    public void refresh(@NotNull final PathFilter pathFilter, final boolean ignoreCase, @NotNull final List includePatterns,
                        @NotNull final List excludePatterns, @NotNull final Repository repository, @NotNull final CancelCheck cancelCheck,
                        @NotNull final ScanSession scanSession) throws IOException {
        normalizer = PathNormalizer.forCaseSensitivity(ignoreCase);
        entries.clear();
        entries.put(RepoPath.ROOT, new IndexEntry(RepoPath.ROOT, EntryType.directory));
        final ObjectId headTree = repository.resolve(Constants.HEAD + "^{tree}");
        if (headTree != null) {
            try (TreeWalk walk = new TreeWalk(repository)) {
                walk.addTree(headTree);
                walk.setRecursive(true);
                while (walk.next()) {
                    checkCancelled(cancelCheck);
                    final RepoPath path = RepoPath.fromRelative(walk.getPathString());
                    if (pathFilter.accepts(path, true)) {
                        final FileMode mode = walk.getFileMode(0);
                        final IndexEntry entry = getOrCreate(path, mode == FileMode.GITLINK ? EntryType.submodule : EntryType.file);
                        entry.indexedId = walk.getObjectId(0);
                        entry.indexedMode = mode;
                    }
                }
            }
        }
        for (DirCacheEntry cacheEntry : snapshot.getEntries()) {
            checkCancelled(cancelCheck);
            final RepoPath path = RepoPath.fromRelative(cacheEntry.getPathString());
            if (!pathFilter.accepts(path, true)) {
                continue;
            }
            final IndexEntry entry = getOrCreate(path, cacheEntry.getFileMode() == FileMode.GITLINK ? EntryType.submodule : EntryType.file);
            if (cacheEntry.getStage() == DirCacheEntry.STAGE_0) {
                entry.stagedId = cacheEntry.getObjectId();
                entry.stagedMode = cacheEntry.getFileMode();
                entry.header = new EntryHeader(cacheEntry.getLength(), cacheEntry.getLastModifiedInstant().toEpochMilli(), cacheEntry.isSmudged());
                entry.assumeUnchanged = cacheEntry.isAssumeValid();
                entry.uninitialized = cacheEntry.isSkipWorkTree();
            } else {
                // An unmerged path: "ours" (stage 2) stands for it, else whichever stage there is.
                entry.conflict = true;
                if (entry.stagedId == null || cacheEntry.getStage() == DirCacheEntry.STAGE_2) {
                    entry.stagedId = cacheEntry.getObjectId();
                    entry.stagedMode = cacheEntry.getFileMode();
                }
            }
        }
        lfsInfo = new LfsInfo(includePatterns, excludePatterns);
    }

    private static void checkCancelled(@NotNull final CancelCheck cancelCheck) {
        if (cancelCheck.isCancelled()) {
            throw new ScanCancelledException();
        }
    }

    @NotNull
    private IndexEntry getOrCreate(@NotNull final RepoPath path, @NotNull final EntryType type) {
        final RepoPath key = normalizer.normalize(path);
        IndexEntry entry = entries.get(key);
        if (entry == null) {
            final IndexEntry parent = getOrCreate(path.requireParent(), EntryType.directory);
            entry = new IndexEntry(path, type);
            parent.addChild(entry);
            entries.put(key, entry);
        }
        return entry;
    }

    /**
     * The index entries of the snapshot, for the views built on them.
     */
    @NotNull
    public List<DirCacheEntry> getEntries() {
        return snapshot.getEntries();
    }

    @NotNull
    Collection<IndexEntry> getIndexEntries() {
        return entries.values();
    }

    @NotNull
    public Lookup lookup(@NotNull final RepoPath path) {
        return new Lookup(entries.get(normalizer.normalize(path)));
    }

    public boolean isLfsEnabled() {
        return lfsEnabled;
    }

    @NotNull
    public LfsInfo getLfsInfo() {
        return lfsInfo;
    }

    /**
     * The state of a file or submodule entry against HEAD; null for a directory.
     */
    @Nullable
    public static IndexEntryState getState(@NotNull final IndexEntry entry) {
        if (entry.conflict) {
            return IndexEntryState.CONFLICT;
        }
        final ObjectId indexed = entry.getIndexedId();
        final ObjectId staged = entry.getStagedId();
        if (indexed == null) {
            return staged == null ? null : IndexEntryState.ADDED;
        }
        if (staged == null) {
            return IndexEntryState.REMOVED;
        }
        return indexed.equals(staged) && entry.getIndexedMode() == entry.getStagedMode() ? IndexEntryState.UNCHANGED : IndexEntryState.MODIFIED;
    }

    @Nullable
    public static EntryHeader getHeader(@NotNull final IndexEntry entry) {
        return entry.header;
    }

    /**
     * Compares a file on disk with its index entry: null when they match, else what differs. The
     * stat data decides when it matches and the file is not racily clean; otherwise the content,
     * after the clean filter, is hashed as git would.
     */
    @Nullable
    public ComparisonResult compare(@NotNull final IndexEntry entry, @NotNull final FilteredFile file, @NotNull final CancelCheck cancelCheck) throws IOException {
        final ObjectId stagedId = entry.getStagedId();
        if (stagedId == null) {
            // removed from the index: there is nothing to compare the file with
            return null;
        }
        final FileInfo info = file.getFile();
        final FilterSettings settings = file.getFilter().getSettings();
        final FileMode mode = entry.getStagedMode();
        final boolean isLink = info.getType() == FileType.SYMLINK;
        if (settings.isSymlinks() && isLink != (mode == FileMode.SYMLINK)) {
            return new ComparisonResult(false, true, true, entry.conflict);
        }
        if (settings.isFileMode() && !isLink && info.isExecutable() != (mode == FileMode.EXECUTABLE_FILE)) {
            return new ComparisonResult(false, true, false, entry.conflict);
        }
        final EntryHeader header = entry.header;
        final boolean racy = snapshot.getTimestamp() != 0 && info.getLastModified() >= snapshot.getTimestamp();
        if (header != null && !header.isSmudged() && !racy && header.getLength() == info.getSize() && header.getLastModified() == info.getLastModified()) {
            return null;
        }
        checkCancelled(cancelCheck);
        final byte[] content;
        try {
            content = isLink ? Constants.encode(String.valueOf(info.getLinkTarget())) : file.readFiltered();
        } catch (IOException e) {
            return new ComparisonResult(true, false, false, entry.conflict);
        }
        final ObjectId actual;
        try (ObjectInserter.Formatter formatter = new ObjectInserter.Formatter()) {
            actual = formatter.idFor(Constants.OBJ_BLOB, content);
        }
        return actual.equals(stagedId) ? null : new ComparisonResult(false, true, false, entry.conflict);
    }

    /**
     * The entry found for a path, if any.
     */
    public static final class Lookup {
        private final IndexEntry entry;

        Lookup(@Nullable final IndexEntry entry) {
            this.entry = entry;
        }

        /**
         * @param includeDirectories whether a directory entry may be returned
         */
        @Nullable
        public IndexEntry getEntry(final boolean includeDirectories) {
            return entry != null && (includeDirectories || entry.getType() != EntryType.directory) ? entry : null;
        }
    }
}
