/*
 * Unit tests for classes that need no running program: path maps and sets, status sets, change
 * filters, item ranges, the alternate-string switch, depths, commit locators, the flushing writer,
 * file checks, the topological walker, file ranges and the action tool window. Each test builds
 * its inputs directly. Node, Commit, row() and item() supply minimal tree nodes, rows, items and
 * commits. The alternate-string test restores a static field through reflection so the switch does
 * not leak into other tests. The action-window test runs on its own Display from LogWindows.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.Flushable;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The rules of the classes that stand on their own: case folding, filters, row ranges, ordering.
 */
class StandaloneRulesTest {

    /**
     * Shorthand for a repository-relative path.
     */
    private static RepoPath path(String relative) {
        return RepoPath.fromRelative(relative);
    }

    @Test
    void pathMapFoldsCaseOnlyWhenAsked() {
        // With true, keys are folded: "Dir/File.txt" is stored and listed as "dir/file.txt", and
        // any spelling finds it.
        final PathMap folding = new PathMap(true);
        folding.put(path("Dir/File.txt"), "v");
        assertEquals("v", folding.get(path("dir/FILE.txt")));
        assertTrue(folding.containsKey(path("DIR/file.TXT")));
        assertEquals(Collections.singleton(path("dir/file.txt")), folding.keys());

        // With false, the original spelling is the key, and a different case is a miss.
        final PathMap exact = new PathMap(false);
        exact.put(path("Dir/File.txt"), "v");
        assertNull(exact.get(path("dir/file.txt")));
        assertEquals(Collections.singleton(path("Dir/File.txt")), exact.keys());
    }

    @Test
    void pathSetAddsEachNormalizedPathOnce() {
        // With this normalizer "A/b" and "a/B" are one entry, so the second add returns false and
        // "A/B" is found.
        final PathSet folding = new PathSet(PathNormalizer.forCaseSensitivity(true));
        assertTrue(folding.add(path("A/b")));
        assertFalse(folding.add(path("a/B")));
        assertTrue(folding.contains(path("A/B")));

        // The identity normalizer keeps each spelling apart, so both adds succeed and the
        // never-added "A/B" is absent.
        final PathSet exact = new PathSet(PathNormalizer.IDENTITY);
        assertTrue(exact.add(path("A/b")));
        assertTrue(exact.add(path("a/B")));
        assertFalse(exact.contains(path("A/B")));
    }

    @Test
    void statusEntrySetAnyAndAll() {
        final StatusEntrySet set = new StatusEntrySet();
        set.addIndex(ChangeType.ADDED);
        // A null index status is accepted and changes none of the results below.
        set.addIndex(null);
        set.addWorktree(WorkingTreeStatus.MODIFIED);
        set.addWorktree(WorkingTreeStatus.MISSING);
        set.addExtra(FileFlag.IGNORED);

        assertTrue(set.containsAnyIndex(EnumSet.of(ChangeType.ADDED, ChangeType.REMOVED)));
        assertFalse(set.containsAnyIndex(EnumSet.of(ChangeType.REMOVED)));
        // Any-of an empty set is false, while all-of an empty set is true.
        assertFalse(set.containsAnyIndex(Collections.emptySet()));
        assertTrue(set.containsAnyWorktree(EnumSet.of(WorkingTreeStatus.MISSING, WorkingTreeStatus.CONFLICT)));
        assertTrue(set.containsAllWorktree(EnumSet.of(WorkingTreeStatus.MODIFIED, WorkingTreeStatus.MISSING)));
        assertFalse(set.containsAllWorktree(EnumSet.of(WorkingTreeStatus.MODIFIED, WorkingTreeStatus.CONFLICT)));
        assertTrue(set.containsAllWorktree(Collections.emptySet()));
        assertTrue(set.containsAnyExtra(EnumSet.of(FileFlag.IGNORED)));
        assertFalse(set.containsAnyExtra(EnumSet.of(FileFlag.SKIPPED)));

        final StatusEntrySet indexOnly = new StatusEntrySet();
        indexOnly.addIndex(ChangeType.ADDED);
        // The format lists the index states and then the worktree states, showing "wt()" when the
        // worktree has none.
        assertEquals("index(ADDED), wt()", indexOnly.toString());
    }

    @Test
    void changeFilterMatchesAnyOrAll() {
        final Set<ChangeType> index = EnumSet.of(ChangeType.MODIFIED);
        final Set<WorkingTreeStatus> worktree = EnumSet.of(WorkingTreeStatus.MODIFIED);
        final Set<FileFlag> extra = EnumSet.of(FileFlag.SKIPPED);

        // With both flags false, a file matches when at least one of its three values is in its
        // set, so all-null values never match.
        final ChangeFilter any = new ChangeFilter(index, worktree, extra, false, false);
        assertTrue(any.matches(ChangeType.MODIFIED, null, null));
        assertTrue(any.matches(null, null, FileFlag.SKIPPED));
        assertFalse(any.matches(ChangeType.ADDED, WorkingTreeStatus.MISSING, FileFlag.IGNORED));
        assertFalse(any.matches(null, null, null));

        // With both flags true, all three values must be in their sets, and isCancelled reports
        // true.
        final ChangeFilter all = new ChangeFilter(index, worktree, extra, true, true);
        assertTrue(all.matches(ChangeType.MODIFIED, WorkingTreeStatus.MODIFIED, FileFlag.SKIPPED));
        assertFalse(all.matches(ChangeType.MODIFIED, WorkingTreeStatus.MODIFIED, null));
        assertTrue(all.isCancelled());

        // Null sets match nothing; NONE likewise matches nothing and is not cancelled.
        final ChangeFilter nullSets = new ChangeFilter(null, null, null, false, false);
        assertFalse(nullSets.matches(ChangeType.MODIFIED, WorkingTreeStatus.MODIFIED, FileFlag.SKIPPED));
        assertFalse(ChangeFilter.NONE.matches(ChangeType.MODIFIED, WorkingTreeStatus.MODIFIED, FileFlag.SKIPPED));
        assertFalse(ChangeFilter.NONE.isCancelled());
    }

    /**
     * A tree node for the ItemIndexMap test; all nodes share one list.
     */
    private static final class Node implements TreeNode {
        /**
         * Every node returns the same list, and the constructor appends itself to it, so the list
         * order is the creation order.
         */
        private final List<TreeNode> all;
        private final Node parent;
        private final Node previous;

        Node(List<TreeNode> all, Node parent, Node previous) {
            this.all = all;
            this.parent = parent;
            this.previous = previous;
            all.add(this);
        }

        @Override
        public List<TreeNode> getAllNodes() {
            return all;
        }

        @Override
        public TreeNode getPrevious() {
            return previous;
        }

        @Override
        public TreeNode getParent() {
            return parent;
        }
    }

    /**
     * A row without items reports null rather than an empty list, and getItemsForRow passes that
     * null on.
     */
    private static Row row(TreeNode node, RowItem... items) {
        return new Row() {
            @Override
            public TreeNode getNode() {
                return node;
            }

            @Override
            public List<RowItem> getItems() {
                // No items becomes null here, as row 0 in the range test checks.
                return items.length == 0 ? null : Arrays.asList(items);
            }
        };
    }

    private static RowItem item(int start, int end) {
        return new RowItem() {
            @Override
            public int getStart() {
                return start;
            }

            @Override
            public int getEnd() {
                return end;
            }
        };
    }

    @Test
    void itemIndexMapRanges() {
        final List<TreeNode> all = new ArrayList<>();
        final Node root = new Node(all, null, null);
        final Node first = new Node(all, root, null);
        final Node empty = new Node(all, root, first);
        final Node last = new Node(all, root, empty);
        final Node unmapped = new Node(new ArrayList<>(), null, null);
        final RowItem word = item(3, 7);
        // Row 0 is root, rows 1 and 2 are first, and row 3 is last, while empty owns no row; so
        // root spans 0..1, first spans 1..3 (length 2), empty sits at 3 with length 0, and last
        // spans 3..4.
        final List<Row> rows = Arrays.asList(row(root), row(first, word), row(first), row(last));

        final ItemIndexMap map = new ItemIndexMap() {
        };
        map.setSource(new RowSource() {
            @Override
            public Row getRow(int index) {
                return index < rows.size() ? rows.get(index) : null;
            }

            @Override
            public int getRowCount() {
                return rows.size();
            }

            @Override
            public int getRowOffset(int index) {
                // Row offsets are index × 100, so the word 3..7 on row 1 maps to offsets 103..107.
                return index * 100;
            }
        });
        map.rebuild();

        assertEquals(0, map.startOf(root));
        assertEquals(1, map.endOf(root));
        assertEquals(1, map.startOf(first));
        assertEquals(3, map.endOf(first));
        assertEquals(2, map.lengthOf(first));
        assertEquals(3, map.startOf(empty));
        assertEquals(0, map.lengthOf(empty));
        assertEquals(3, map.startOf(last));
        assertEquals(4, map.endOf(last));
        assertEquals(103, map.startOffsetOf(word));
        assertEquals(107, map.endOffsetOf(word));
        assertEquals(Collections.singletonList(word), map.getItemsForRow(1));
        assertNull(map.getItemsForRow(0));

        // Neither a node outside the shared list nor null has a defined start, and the unmapped
        // node's length is 0.
        assertFalse(ItemIndexMap.isDefinedIndex(map.startOf(unmapped)));
        assertFalse(ItemIndexMap.isDefinedIndex(map.startOf(null)));
        assertEquals(0, map.lengthOf(unmapped));
        assertTrue(map.containsNode(empty));
        assertTrue(map.containsNode(first));
        assertFalse(map.containsNode(unmapped));
        // Previous and parent lookups give back the nodes passed to the constructors.
        assertSame(empty, map.findPreviousNode(last));
        assertSame(root, map.findParentNode(first));

        map.resizeNode(first, 5);
        assertNull(map.getStartIndex(first));
        assertEquals(3, map.startOf(root));
        assertEquals(4, map.endOf(root));
        assertFalse(map.isEmpty());

        // With row 0 null, a rebuild maps no node at all.
        rows.set(0, null);
        map.rebuild();
        assertTrue(map.isEmpty());
    }

    @Test
    void alternateStringsCanOnlyBeSwitchedOnOnce() throws Exception {
        try {
            // While the switch is off, the first value is chosen.
            assertEquals("value", AlternateStrings.selectValue("value", "alternate"));
            // Turning it off again while already off is allowed; once on, turning it off throws.
            AlternateStrings.setAlternateEnabled(false);
            AlternateStrings.setAlternateEnabled(true);
            assertTrue(AlternateStrings.isAlternateEnabled());
            assertEquals("alternate", AlternateStrings.selectValue("value", "alternate"));
            assertThrows(IllegalStateException.class, () -> AlternateStrings.setAlternateEnabled(false));
        }
        finally {
            // The switch cannot be turned back on purpose; other tests run in this JVM.
            final Field field = AlternateStrings.class.getDeclaredField("useAlternateValues");
            // The field is private and static, so access is forced and it is set on a null
            // instance.
            field.setAccessible(true);
            field.setBoolean(null, false);
        }
    }

    @Test
    void depthOrderFollowsRank() {
        // VALUES is in rank order; isAtLeast includes equality, isGreaterThan does not, max skips
        // a null argument and is null only when both are null, and toString is lowercase.
        assertEquals(Arrays.asList(Depth.EMPTY, Depth.FILES, Depth.IMMEDIATES, Depth.INFINITY), Depth.VALUES);
        assertTrue(Depth.isAtLeast(Depth.FILES, Depth.FILES));
        assertFalse(Depth.isGreaterThan(Depth.FILES, Depth.FILES));
        assertTrue(Depth.isGreaterThan(Depth.INFINITY, Depth.IMMEDIATES));
        assertSame(Depth.IMMEDIATES, Depth.max(Depth.IMMEDIATES, Depth.EMPTY));
        assertSame(Depth.FILES, Depth.max(null, Depth.FILES));
        assertNull(Depth.max(null, null));
        assertEquals("immediates", Depth.IMMEDIATES.toString());
    }

    @Test
    void commitLocatorIsTheCommit() {
        final String sha = "0123456789abcdef0123456789abcdef01234567";
        final ShaSource commit = () -> sha;
        final ViewPanel panel = CommitLocator.forCommit(commit);
        assertEquals("01234567", panel.getDisplayName());
        assertEquals("commit://" + sha, panel.getUri());
        // Equality follows the ShaSource instance: the same source gives equal panels, but a
        // different lambda with the same sha does not.
        assertEquals(panel, CommitLocator.forCommit(commit));
        assertNotEquals(panel, CommitLocator.forCommit(() -> sha));
    }

    @Test
    void trackedWriterFlushesOnlyAfterANormalWrite() throws IOException {
        final int[] flushes = {0};
        // One-element arrays let the lambdas change the flush count and the failure switch.
        final Flushable sink = () -> flushes[0]++;
        final boolean[] fail = {false};
        final Source delegate = new Source() {
            @Override
            public State currentState() {
                return null;
            }

            @Override
            public void process(WriteRequest request, WriteOptions options) throws IOException {
                if (fail[0]) {
                    throw new IOException("write failed");
                }
            }
        };
        // The writer flushes the sink only after the delegate returns normally: the first call
        // makes the count 1, and the failing call throws and leaves it at 1.
        final TrackedWriter writer = new TrackedWriter(delegate, () -> sink);
        final WriteRequest request = new WriteRequest() {
        };
        final WriteOptions options = new WriteOptions() {
        };

        writer.process(request, options);
        assertEquals(1, flushes[0]);
        fail[0] = true;
        assertThrows(IOException.class, () -> writer.process(request, options));
        assertEquals(1, flushes[0]);
    }

    @Test
    void fileChecksSeeLinksByTheirTarget(@TempDir Path dir) throws IOException {
        // The temp directory is resolved first, so only the created link, not a linked parent,
        // counts as a symbolic link.
        final Path real = dir.toRealPath();
        final Path file = Files.createFile(real.resolve("file"));
        final Path link = Files.createSymbolicLink(real.resolve("link"), file);
        assertFalse(FileChecks.isSymbolicLink(file.toFile()));
        assertTrue(FileChecks.isSymbolicLink(link.toFile()));
        // The root directory "/" counts as a fixed drive.
        assertTrue(FileChecks.isOnFixedDrive(new File("/")));
    }

    /**
     * A commit for the TopoWalker test: its parents are the nodes given.
     */
    private static final class Commit extends TopoEntry {
        private final ShaSource sha;
        private final long index;
        private final List<TopoEntry> parents;

        /**
         * The parents are the given commits, and getParentIds maps them to their ShaSources.
         */
        Commit(String sha, long index, Commit... parents) {
            this.sha = () -> sha;
            this.index = index;
            this.parents = Arrays.asList(parents);
        }

        @Override
        public ShaSource getCommit() {
            return sha;
        }

        @Override
        public long getTopoIndex() {
            return index;
        }

        @Override
        public boolean isFinished() {
            return true;
        }

        @Override
        public List getParents() {
            return parents;
        }

        @Override
        ShaSource[] getParentIds() {
            return parents.stream().map(TopoEntry::getCommit).toArray(ShaSource[]::new);
        }
    }

    @Test
    void topoWalkerPassesDeepestFirstButChildrenBeforeParents() {
        final Commit p = new Commit("p", 2);
        final Commit a = new Commit("a", 3, p);
        final Commit x = new Commit("x", 4, p);
        // a is deepest (10), then p (5), then x (2); others default to 0.
        final Map<TopoEntry, Integer> depths = Map.of(a, 10, p, 5, x, 2);
        final List<String> passed = new ArrayList<>();
        // List.add returns true, so this processor never asks to stop.
        final TopoWalker walker = new TopoWalker(Arrays.asList(x, a), (commit, graph) -> passed.add(commit.getCommit().getSha())) {
            @Override
            protected int computeDepth(TopoEntry entry) {
                return depths.getOrDefault(entry, 0);
            }
        };
        // arrival in topo order x, a, p: a is deepest, and x is held until p, its parent, comes
        for (Commit commit : Arrays.asList(x, a, p)) {
            assertTrue(walker.process(commit, null));
        }
        // a goes first as the deepest, and x goes before its parent p even though p is deeper.
        assertEquals(Arrays.asList("a", "x", "p"), passed);
        assertThrows(DuplicateElementException.class, () -> walker.process(new Commit("y", 1), null));
        // a processor that stops at x gets nothing more, and the walker says stop
        passed.clear();
        // This processor records the commit and returns false at x, asking to stop.
        final TopoWalker stopping = new TopoWalker(Arrays.asList(x, a), (commit, graph) -> passed.add(commit.getCommit().getSha()) && commit != x) {
            @Override
            protected int computeDepth(TopoEntry entry) {
                return depths.getOrDefault(entry, 0);
            }
        };
        stopping.process(x, null);
        stopping.process(a, null);
        // After the stop at x, p is never passed and process returns false.
        assertFalse(stopping.process(p, null));
        assertEquals(Arrays.asList("a", "x"), passed);
        // The same entry given twice as a start is rejected when the walker is built.
        assertThrows(DuplicateElementException.class, () -> new TopoWalker(Arrays.asList(a, a), (commit, graph) -> true) {
            @Override
            protected int computeDepth(TopoEntry entry) {
                return 0;
            }
        });
    }

    @Test
    void fileRangeCursorMaySitOnePastTheEndAndTheKeyIgnoresLines() {
        final ShaSource commit = () -> "c";
        final FileRange range = new FileRange(path("f"), commit, 2, 5, 6);
        assertThrows(IllegalStateException.class, () -> new FileRange(path("f"), commit, 2, 5, 7));
        assertThrows(IllegalStateException.class, () -> new FileRange(path("f"), commit, 2, 5, 1));
        // Equality includes the cursor, but the key holds only path and commit, so ranges with
        // other lines share it.
        assertNotEquals(range, new FileRange(path("f"), commit, 2, 5, 5));
        assertEquals(range.toKey(), new FileRange(path("f"), commit, 7, 9, 8).toKey());
    }


    @Test
    void actionToolWindowKeepsTheLastWindowOfAnExitingApplication() {
        final Display display = new Display();
        try {
            final FrameManager manager = LogWindows.createManager(display);
            // With exit-when-empty on, closing the last window would end the application.
            manager.setExitWhenEmpty(true);
            final int[] runs = {0};
            final List<ActionToolWindow> windows = new ArrayList<>();
            for (int i = 0; i < 2; i++) {
                windows.add(new ActionToolWindow(manager, "action") {
                    @Override
                    protected void runAction() {
                        runs[0]++;
                    }

                    @Override
                    protected Control createContent(Composite parent) {
                        return new Label(parent, SWT.NONE);
                    }

                    @Override
                    protected Control createFooter(Shell shell) {
                        return null;
                    }
                });
                windows.get(i).open();
            }
            // Accepting the first window runs its action and disposes it, since another window
            // remains.
            windows.get(0).accept();
            assertTrue(windows.get(0).isDisposed());
            // The second window is the last one, so its action runs (2 runs) but it stays open.
            windows.get(1).accept();
            assertEquals(2, runs[0]);
            assertFalse(windows.get(1).isDisposed());
            // Once exit-when-empty is off, accepting the last window disposes it.
            manager.setExitWhenEmpty(false);
            windows.get(1).accept();
            assertTrue(windows.get(1).isDisposed());
        }
        finally {
            // The display is disposed even on failure, so later tests can create a Display.
            display.dispose();
        }
    }
}
