/*
 * Builds a per-path status table from the index entries and offers lookups by path and by
 * directory. For each entry with a known index state, the path is normalized and stored with that
 * state and a change kind; the kind comes from the work tree, or from the index state when the
 * work tree reports nothing. Each changed path is also listed under itself and every ancestor.
 * Queries normalize their argument with the same normalizer, chosen by the case flag, so they
 * match the stored keys.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Each tracked path's state against HEAD together with its work-tree change, and for each
 * directory the changed paths below it.
 */
public final class IndexStatus {
    /**
     * Keeps the order of the index entries, which getPaths exposes.
     */
    private final Map<RepoPath, Pair> statuses = new LinkedHashMap<>();
    /**
     * Holds only changed paths; unchanged entries never appear here, as key or as value.
     */
    private final Map<RepoPath, List<RepoPath>> changesBelow = new HashMap<>();
    private final PathNormalizer normalizer;
    private final boolean tracksMissingEntries;

    private IndexStatus(@NotNull final PathNormalizer normalizer, final boolean tracksMissingEntries) {
        this.normalizer = normalizer;
        this.tracksMissingEntries = tracksMissingEntries;
    }

    @NotNull
    public static IndexStatus create(@NotNull final IndexView index, @NotNull final IndexState indexState, @NotNull final WorkingTreeState workingTree, final boolean ignoreCase) {
        final IndexStatus status = new IndexStatus(PathNormalizer.forCaseSensitivity(ignoreCase), workingTree.tracksEntries());
        for (IndexEntry entry : indexState.getIndexEntries()) {
            final IndexEntryState state = IndexState.getState(entry);
            if (state == null) {
                continue;
            }
            ChangeKind kind = workingTree.getKind(entry.getPath());
            // With no work-tree change, the index state decides: an entry differing from HEAD
            // counts as STAGED, otherwise UNCHANGED.
            if (kind == null || kind == ChangeKind.UNCHANGED) {
                kind = state == IndexEntryState.UNCHANGED ? ChangeKind.UNCHANGED : ChangeKind.STAGED;
            }
            final RepoPath key = status.normalizer.normalize(entry.getPath());
            status.statuses.put(key, new Pair(state, kind));
            if (kind != ChangeKind.UNCHANGED) {
                // Starts at the path itself and climbs until getParent returns null, so a changed
                // "a/b/c" is listed under "a/b/c", "a/b", "a" and any further ancestors.
                for (RepoPath parent = key; parent != null; parent = parent.getParent()) {
                    status.changesBelow.computeIfAbsent(parent, p -> new ArrayList<>()).add(key);
                }
            }
        }
        return status;
    }

    public boolean tracksMissingEntries() {
        return tracksMissingEntries;
    }

    /**
     * The changed paths at or below the path.
     */
    @NotNull
    public List<RepoPath> getChanges(@NotNull final RepoPath path) {
        // Paths with no change at or below them get the shared empty list.
        return changesBelow.getOrDefault(normalizer.normalize(path), Collections.emptyList());
    }

    @NotNull
    public Set getPaths() {
        // A live view of the keys in index order, holding normalized paths.
        return statuses.keySet();
    }

    /**
     * The path's {@link IndexEntryState} and {@link ChangeKind}, or null for an untracked path.
     */
    @Nullable
    public Pair getStatus(@NotNull final RepoPath path) {
        return statuses.get(normalizer.normalize(path));
    }
}
