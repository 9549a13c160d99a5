/*
 * Builds the FileListState for one anchor. load opens the repository through RepositoryFactory;
 * for a CommitAnchor it diffs the commit against its first parent and then walks the commit's
 * whole tree, and for any other anchor it runs a recursive status scan and pairs each entry with
 * the index's renames against HEAD. In both cases the repository is closed in a finally block and
 * the files are sorted by path before the state is returned, keyed by keyOf.
 */
package norterex;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jgit.diff.DiffEntry;
import org.eclipse.jgit.diff.RenameDetector;
import org.eclipse.jgit.dircache.DirCacheIterator;
import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.ObjectReader;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.treewalk.AbstractTreeIterator;
import org.eclipse.jgit.treewalk.CanonicalTreeParser;
import org.eclipse.jgit.treewalk.EmptyTreeIterator;
import org.eclipse.jgit.treewalk.TreeWalk;
import org.eclipse.jgit.treewalk.filter.TreeFilter;
import org.jetbrains.annotations.NotNull;

/**
 * Loads the files of an anchor: the working tree and index from a status scan (with the index's
 * renames against HEAD), a commit from
 * JGit's diff against its first parent (with renames) plus the files it left unchanged.
 */
public final class FileSource {
    /**
     * Passed both to RepositoryFactory when opening and to the ScanContext of a status scan.
     */
    private final File settingsDir;

    /**
     * @param settingsDir the directory of the scan settings (the session's project directory)
     */
    public FileSource(@NotNull File settingsDir) {
        this.settingsDir = settingsDir;
    }

    /**
     * The key the view keeps the anchor's selection under.
     */
    @NotNull
    static String keyOf(@NotNull RepositoryRoot repository, @NotNull Anchor anchor) {
        // Commit anchors are keyed by SHA, so two CommitAnchor objects for the same commit share a
        // selection; others use their toString. Example: directory D with commit abc gives
        // "D|abc".
        return repository.getDirectory() + "|" + (anchor instanceof CommitAnchor ? ((CommitAnchor) anchor).getRevision().getSha() : anchor.toString());
    }

    @NotNull
    public FileListState load(@NotNull RepositoryRoot repository, @NotNull Anchor anchor) throws IOException {
        final FileListState state = FileListState.of(keyOf(repository, anchor));
        final ViewContext context = new RepositoryFactory(settingsDir).open(repository.getDirectory());
        try {
            if (anchor instanceof CommitAnchor) {
                loadCommit(context.getRepository(), repository, ((CommitAnchor) anchor).getRevision(), state);
            } else {
                // Computed before the scan so each entry finds its rename with one map lookup;
                // both source and target paths are keys.
                final Map<String, RenameInfo> renames = indexRenames(context.getRepository());
                final ScanContext scanContext = new ScanContext(settingsDir, Collections.emptyMap(), ScanProvider.DEFAULT, ScanStrategy.DEFAULT, ScanPolicy.DEFAULT);
                final StatusScanner scanner = StatusScanner.forTree(PathFilters.of(new PathFilter(RepoPath.ROOT, PathFilterMode.RECURSIVE)), new ScanSource(context, scanContext, ScanMode.DEFAULT), CancelCheck.NONE);
                scanner.scanPaths(scanner.getPathFilter(), new ScanVisitor(ProgressMonitor.NONE) {
                    @Override
                    public void onEntry(@NotNull ScanEntry entry) {
                        final IndexState index = entry.getIndexState();
                        // An entry without an index state counts as UNCHANGED in the index; the
                        // rename map yields null for paths not involved in a rename.
                        state.add(new WorkingTreeFile(repository, entry.getPath(), index != null ? index.getChangeType() : ChangeType.UNCHANGED, entry.getWorkingTreeState().getStatus(), renames.get(entry.getPath().getPath()), null));
                    }

                    @Override
                    public void onDirectory(@NotNull ScanDirectory entry) {
                    }
                });
            }
        } finally {
            // In finally so the repository is closed even when the diff or scan throws; the
            // exception then propagates and no state is returned.
            context.getRepository().close();
        }
        // Commit rows arrive as diff entries first and unchanged files after, so this sort merges
        // both into one path order; plain String order puts "B" before "a".
        state.files.sort(Comparator.comparing((Object file) -> ((FileItem) file).getPath().getPath()));
        return state;
    }

    /**
     * The renames that the index holds against HEAD, by the path of their source and target.
     */
    @NotNull
    private static Map<String, RenameInfo> indexRenames(@NotNull Repository git) throws IOException {
        final Map<String, RenameInfo> renames = new HashMap<>();
        // "^{tree}" peels HEAD to its tree; it is null in a repository without commits, which then
        // has no renames.
        final ObjectId head = git.resolve(Constants.HEAD + "^{tree}");
        if (head == null) {
            return renames;
        }
        try (ObjectReader reader = git.newObjectReader()) {
            for (DiffEntry diff : diff(git, new CanonicalTreeParser(null, reader, head), new DirCacheIterator(git.readDirCache()))) {
                if (diff.getChangeType() == DiffEntry.ChangeType.RENAME) {
                    final RepoPath from = RepoPath.fromRelative(diff.getOldPath());
                    // Both entries name the source path and JGit's similarity score; the flag is
                    // true for the source row and false for the target row.
                    renames.put(from.getPath(), new RenameInfo(from, diff.getScore(), true));
                    renames.put(RepoPath.fromRelative(diff.getNewPath()).getPath(), new RenameInfo(from, diff.getScore(), false));
                }
            }
        }
        return renames;
    }

    /**
     * The changes from base to target, with JGit's renames and copies.
     */
    @NotNull
    private static List<DiffEntry> diff(@NotNull Repository git, @NotNull AbstractTreeIterator base, @NotNull AbstractTreeIterator target) throws IOException {
        try (TreeWalk tree = new TreeWalk(git)) {
            tree.setRecursive(true);
            tree.addTree(base);
            tree.addTree(target);
            // ANY_DIFF drops paths identical in both trees, so only real changes reach the rename
            // detector.
            tree.setFilter(TreeFilter.ANY_DIFF);
            final RenameDetector detector = new RenameDetector(git);
            detector.addAll(DiffEntry.scan(tree));
            // The detector pairs deleted and added paths into RENAME or COPY entries; unpaired
            // ones stay ADD or DELETE.
            return detector.compute();
        }
    }

    private static void loadCommit(@NotNull Repository git, @NotNull RepositoryRoot repository, @NotNull ShaSource sha, @NotNull FileListState state) throws IOException {
        try (RevWalk walk = new RevWalk(git); TreeWalk tree = new TreeWalk(git)) {
            final RevCommit commit = walk.parseCommit(ObjectId.fromString(sha.getSha()));
            // Only the first parent counts, so a merge lists what it brought in from other parents
            // as changes; a root commit is diffed against the empty tree and every file comes out
            // ADDED.
            final RevCommit parent = commit.getParentCount() > 0 ? walk.parseCommit(commit.getParent(0)) : null;
            final CommitAnchor anchor = new CommitAnchor(sha, parent != null ? new Sha(parent) : null);
            final AbstractTreeIterator base = parent != null ? new CanonicalTreeParser(null, walk.getObjectReader(), parent.getTree()) : new EmptyTreeIterator();
            final Set<String> changed = new HashSet<>();
            for (DiffEntry diff : diff(git, base, new CanonicalTreeParser(null, walk.getObjectReader(), commit.getTree()))) {
                final RepoPath oldPath = RepoPath.fromRelative(diff.getOldPath());
                final RepoPath newPath = RepoPath.fromRelative(diff.getNewPath());
                switch (diff.getChangeType()) {
                    case ADD: state.add(new FileDetail(repository, anchor, newPath, ChangeType.ADDED, null)); break;
                    case DELETE: state.add(new FileDetail(repository, anchor, oldPath, ChangeType.REMOVED, null)); break;
                    case MODIFY: state.add(new FileDetail(repository, anchor, newPath, ChangeType.MODIFIED, null)); break;
                    // A rename yields two rows: the source as REMOVED with flag true, then through
                    // the fall-through the target as ADDED with flag false, built exactly like a
                    // copy's target.
                    case RENAME: state.add(new FileDetail(repository, anchor, oldPath, ChangeType.REMOVED, new RenameInfo(oldPath, diff.getScore(), true)));
                    // fall through: the target is added like a copy
                    case COPY: state.add(new FileDetail(repository, anchor, newPath, ChangeType.ADDED, new RenameInfo(oldPath, diff.getScore(), false))); break;
                }
                // Both paths are recorded so the tree walk below does not add a second, UNCHANGED
                // row for a file the diff already listed.
                changed.add(diff.getOldPath());
                changed.add(diff.getNewPath());
            }
            tree.setRecursive(true);
            // A recursive walk of the commit's own tree reaches every file it holds; deleted paths
            // are not in it, so they keep only their REMOVED row.
            tree.reset(commit.getTree());
            while (tree.next()) {
                // Example: a commit that modifies a.txt and keeps b.txt gives a.txt as MODIFIED
                // from the diff and b.txt as UNCHANGED here.
                if (!changed.contains(tree.getPathString())) {
                    state.add(new FileDetail(repository, anchor, RepoPath.fromRelative(tree.getPathString()), ChangeType.UNCHANGED, null));
                }
            }
        }
    }
}
