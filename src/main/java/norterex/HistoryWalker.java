/*
 * Walks commit history backward from the start locations, tracking a set of paths per commit and
 * deciding which parents to follow and whether each commit counts as included. Commits come from
 * the revision walk as SortableCommit objects and leave the commit queue newest first; each
 * carries a PathEntry list that grows as its children pass entries down. For every parent, each
 * tracked path is compared level by level, and the entry is carried over, marked as deleted, or
 * traced through a rename or earlier first parents when the path was added. The parent mode then
 * picks the parents to enqueue, and the visitor gets each commit with its path infos.
 */
package norterex;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.eclipse.jgit.errors.MissingObjectException;
import org.eclipse.jgit.lib.FileMode;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.ObjectReader;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevFlag;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.treewalk.CanonicalTreeParser;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class HistoryWalker
{
  static final Logger LOG = LoggerFactory.getLogger("norterex.log.core");

  private final ParentMode parentMode;
  final CommitFactory factory;
  private final boolean followRenames;
  /**
   * When set, a path added with no rename source is not handed to the parent directly;
   * followHistory is tried instead.
   */
  private final boolean dropUnmatched;
  /**
   * followHistory examines up to depth + 1 first parents; 0 turns it off.
   */
  private final int depth;
  /**
   * Counts passes of the walk loop, including repeats skipped as processed and the final empty
   * poll, so it can exceed the number of visited commits.
   */
  private int commitCount;

  /**
   * Example: {"src","Main.java"} gives "src/Main.java"; a leading empty segment adds no separator
   * because the builder is still empty.
   */
  public static RepoPath joinPath(String[] path)
  {
    StringBuilder p = new StringBuilder();
    for (String s : path)
    {
      if (p.length() > 0)
        p.append("/");
      p.append(s);
    }
    return RepoPath.fromRelative(p.toString());
  }

  public HistoryWalker(ParentMode parentMode, CommitFactory factory, boolean followRenames, boolean dropUnmatched, int depth)
  {
    this.parentMode = parentMode;
    this.factory = factory;
    this.followRenames = followRenames;
    this.dropUnmatched = dropUnmatched;
    this.depth = depth;
  }

  /**
   * Seeds the queue with each distinct start commit, then polls until the queue is empty or the
   * visitor returns false, calling checkCancelled on every pass. A commit reached from several
   * children is queued once per child, and the processed flag makes later copies be skipped.
   */
  public void walk(@NotNull Session session, @NotNull DateSource dateSource, @NotNull Collection<ShaLocation> locations, @NotNull CommitVisitor commitVisitor, @NotNull ProgressMonitor progress) throws IOException
  {
    // Without a rename finder, findRenamedPath returns null, so added paths are never traced to an
    // old name.
    RenameFinder renameFinder = !followRenames ? null : RenameFinder.forSession(session);
    // CommitWalk routes commit creation through the factory; the SortableCommit casts below depend
    // on what it returns.
    RevWalk revWalk = new CommitWalk(this, session.newObjectReader());
    ObjectReader objectReader = revWalk.getObjectReader();

    CommitQueue commitQueue = new CommitQueue(dateSource);
    Set<ShaSource> startCommits = new HashSet<>();
    for (ShaLocation shaLocation : locations)
    {
      ShaSource shaSource = shaLocation.getShaSource();

      SortableCommit commit = (SortableCommit)revWalk.parseCommit(CommitIds.toObjectId(shaSource));
      RepoPath locationPath = shaLocation.getRepository();
      // The entry is added even when the SHA repeats, so one start commit can track several paths;
      // addEntry ignores a path already present.
      addEntry(commit, new PathEntry(locationPath.getSegments()));
      // Set.add returns false for a repeated SHA, so each start commit is queued at most once.
      if (startCommits.add(shaSource))
      {
        commitQueue.add(commit);
      }
    }

    // Marks commits already handled, because the same commit can be queued once per child that
    // enqueues it.
    RevFlag processed = revWalk.newFlag("processed");

    for (; ; )
    {
      progress.checkCancelled();

      SortableCommit commit = commitQueue.poll();

      commitCount++;

      // An empty queue ends the walk.
      if (commit == null)
        break;

      if (commit.has(processed))
        continue;

      commit.add(processed);

      // Start commits get an entry above, and enqueueParent skips parents without entries, so
      // every polled commit tracks at least one path.
      Assertions.isTrue(commit.entries.length > 0);

      // Determine for each path whether it exists in the commit

      for (PathEntry pathEntry : commit.entries)
      {
        // Entries handed down by a child for an unchanged or deleted path already carry a flag;
        // the rest, such as start entries, are flagged by whether the path resolves fully in this
        // commit.
        if (pathEntry.changed == null)
        {
          pathEntry.changed = existsInCommit(pathEntry, objectReader, commit);
        }
      }

      // Find changed paths in parents

      RevCommit[] parents = ParentCommits.of(commit);
      // Parents actually queued, in order; the visitor receives this list as the followed parents.
      List<SortableCommit> enqueuedParents = new ArrayList<>();
      // Entry i becomes true when any tracked path differs between this commit and parent i.
      boolean[] parentChanged = new boolean[parents.length];

      for (int i = 0; i < parents.length; i++)
      {
        SortableCommit parent = (SortableCommit)parents[i];
        // A parent known only through a child has no tree yet; parsing loads it for the
        // comparison.
        if (parent.getTree() == null)
        {
          revWalk.parseCommit(parent);
        }

        for (PathEntry oldEntry : commit.entries)
        {
          // Reuses an entry another child already passed to this parent, so ids resolved there are
          // shared.
          PathEntry newEntry = findEntry(parent, oldEntry.path);
          if (newEntry == null)
          {
            newEntry = new PathEntry(oldEntry.path);
          }

          // Compares from the root segment; levels that match copy this commit's deeper resolved
          // ids into the parent's entry.
          ChangeKind changeKind = compareEntries(new TreeEntryResolver(oldEntry, objectReader, commit), new TreeEntryResolver(newEntry, objectReader, parent), 0);
          parentChanged[i] |= changeKind != null;

          // The path exists here but not in the parent, so it was added in this commit; look for
          // the path it came from.
          if (changeKind == ChangeKind.ADDITION)
          {
            String[] renamedPath = findRenamedPath(oldEntry.path, commit, parent, renameFinder);
            if (renamedPath != null)
            {
              // The parent tracks the old name from here on.
              newEntry = new PathEntry(renamedPath);
            }
            else if (dropUnmatched)
              newEntry = null;
          }
          else if (changeKind == ChangeKind.DELETION)
          {
            // Deleted in this commit means present in the parent, so the parent's entry is flagged
            // true outright.
            newEntry.changed = true;
          }
          else
          {
            // A fresh entry starts at false and then takes true from any child that flags it, so
            // with several children the flag is their OR.
            if (newEntry.changed == null)
              newEntry.changed = false;
            newEntry.changed = newEntry.changed || oldEntry.changed;
          }

          // A null entry means the path was dropped for this parent.
          if (newEntry != null)
          {
            addEntry(parent, newEntry);
          }
          else
          {
            // Whichever parent i is, followHistory walks first parents starting from this commit.
            List<EntryPair> historyPairs = followHistory(commit, oldEntry, renameFinder, revWalk, objectReader, this.depth);
            if (historyPairs != null)
            {
              for (EntryPair entryPair : historyPairs)
              {
                // Every first parent passed on the way gets an entry; the last pair is the
                // ancestor where the path was found.
                addEntry(entryPair.getCommit(), entryPair.getEntry());
              }
              newEntry = historyPairs.get(historyPairs.size() - 1).getEntry();
            }
            else
            {
              newEntry = null;
            }
          }
          // Links this commit's entry to the parent's; with several parents the last parent's
          // result is kept, and it becomes the counterpart path in the path info.
          oldEntry.counterpart = newEntry;
        }
      }

      boolean changed = false;

      // Every flag is non-null here because the first loop filled the missing ones.
      for (PathEntry pathEntry : commit.entries)
        changed |= pathEntry.changed;

      // Handle different parent modes.

      boolean included = false;
      // A root commit in a mode other than primary-only enters this branch and queues nothing; the
      // check after the path infos then includes it if any path is flagged.
      if (parents.length != 1 && this.parentMode != ParentMode.PRIMARY_PARENT_ONLY)
      {
        if (parents.length > 1)
        {
          // Find the non-primary parent in which the paths are unchanged, if there is exactly one.
          RevCommit unchangedParent = null;
          int unchangedParentIdx = -1;
          // Only non-primary parents are scanned; a second unchanged parent clears both fields and
          // stops the scan.
          for (int i = 1; i < parents.length; i++)
          {
            if (parentChanged[i])
              continue;

            if (unchangedParent == null)
            {
              unchangedParent = parents[i];
              unchangedParentIdx = i;
              continue;
            }

            unchangedParent = null;
            unchangedParentIdx = -1;
            break;
          }

          // Follows every parent; the merge is included only when its first parent differs.
          if (this.parentMode == ParentMode.ALL_PARENTS)
          {
            for (int i = 0; i < parents.length; i++)
            {
              enqueueParent(commitQueue, parents, i, enqueuedParents);
            }
            included |= parentChanged.length > 0 && parentChanged[0];
          }
          else if (parentChanged[0] == false)
          {
            enqueueParent(commitQueue, parents, 0, enqueuedParents);
          }
          else if (unchangedParent != null)
          {
            if (parentMode == ParentMode.UNCHANGED_AND_PRIMARY_PARENT)
            {
              enqueueParent(commitQueue, parents, 0, enqueuedParents);
              included = true;
            }

            // Skips a commit listed as both first and matched parent, which would otherwise be
            // queued twice and fail the duplicate assertion below.
            if (parents[0] != unchangedParent)
            {
              enqueueParent(commitQueue, parents, unchangedParentIdx, enqueuedParents);
            }
          }
          else
          {
            // Every parent differs, or several match: all are followed and the merge is included.
            included = true;
            for (int i = 0; i < parents.length; i++)
              enqueueParent(commitQueue, parents, i, enqueuedParents);
          }
        }
      }
      else if (parents.length >= 1)
      {
        // Single parent, or primary-only mode: follow the first parent and include the commit when
        // it differs from that parent.
        enqueueParent(commitQueue, parents, 0, enqueuedParents);
        included |= parentChanged[0];
      }
      else
      {
        // Root commit in primary-only mode: included when any path is flagged.
        included = changed;
      }

      // Each info holds the joined path, the counterpart's path or null, and the id and mode of
      // the last segment as resolved in this commit.
      PathInfo[] pathInfos = new PathInfo[commit.entries.length];
      for (int i = 0; i < commit.entries.length; i++)
      {
        PathEntry pe = commit.entries[i];
        String[] path = pe.path;
        int length = path.length;

        PathEntry counterpart = pe.counterpart;
        RepoPath counterpartPath = counterpart != null ? this.joinPath(counterpart.path) : null;

        pathInfos[i] = new PathInfo(this.joinPath(path), counterpartPath, pe.blobIds[length - 1], pe.fileModes[length - 1]);
      }
      Assertions.isTrue(new HashSet<>(enqueuedParents).size() == enqueuedParents.size());
      if (enqueuedParents.size() == 0 && changed)
      {
        // no parent is followed, but a path is changed, so the commit has to be shown
        included = true;
      }

      // The visitor sees only the parents actually queued; false ends the walk.
      boolean cont = commitVisitor.visit(commit, pathInfos, enqueuedParents, included);
      if (!cont)
      {
        break;
      }
    }
  }

  public int getCommitCount()
  {
    return commitCount;
  }

  /**
   * A parent without tracked paths is skipped, so the walk ends along lines where every path was
   * dropped.
   */
  private void enqueueParent(CommitQueue commitQueue, RevCommit[] parents, int idx, List<SortableCommit> addedParents)
  {
    SortableCommit parent = (SortableCommit)parents[idx];
    if (parent.entries.length == 0)
      return;

    commitQueue.add(parent);
    addedParents.add(parent);
  }

  /**
   * Appends by copying into an array one longer, keeping the order of addition, which sets the
   * order of path infos; a path already tracked keeps its first entry.
   */
  private static void addEntry(SortableCommit commit, PathEntry pathEntry)
  {
    if (findEntry(commit, pathEntry.path) != null)
    {
      return;
    }
    PathEntry[] entries = commit.entries;
    PathEntry[] newEntries = new PathEntry[entries.length + 1];
    System.arraycopy(entries, 0, newEntries, 0, entries.length);
    newEntries[newEntries.length - 1] = pathEntry;
    commit.entries = newEntries;
  }

  /**
   * Linear search that compares segment arrays by content.
   */
  @Nullable
  private static PathEntry findEntry(SortableCommit commit, String[] path)
  {
    for (PathEntry entry : commit.entries)
    {
      if (Arrays.equals(entry.path, path))
        return entry;
    }

    return null;
  }

  /**
   * Resolves the segments in order, as the resolver requires, and returns true only when none
   * resolves to the zero id. A missing object is logged and counted as absent.
   */
  private static boolean existsInCommit(PathEntry pathEntry, ObjectReader objectReader, SortableCommit commit) throws IOException
  {
    try
    {
      TreeEntryResolver resolver = new TreeEntryResolver(pathEntry, objectReader, commit);
      for (int i = 0; i < resolver.path.length; i++)
      {
        if (ObjectId.zeroId() == resolver.getBlobId(i))
        {
          return false;
        }
      }
      return true;
    }
    catch (MissingObjectException e)
    {
      LOG.e(e.getMessage());
      return false;
    }
  }

  /**
   * The buffer is sized off + len because getName writes the name starting at that offset; only
   * the name bytes are decoded as UTF-8.
   */
  @NotNull
  static String entryName(CanonicalTreeParser treeParser)
  {
    int off = treeParser.getNameOffset();
    int len = treeParser.getNameLength();
    byte[] rawPath = new byte[off + len];
    treeParser.getName(rawPath, off);
    return new String(rawPath, off, len, StandardCharsets.UTF_8);
  }

  /**
   * Follows the first parents of the given commit, up to depth + 1 of them, until one is found in
   * which the path of the old entry was not just added, or from which it was renamed.
   *
   * @return the passed parents with their entries, the last one being the found parent,
   * or null if no such parent was found.
   */
  @Nullable
  private static List<EntryPair> followHistory(@NotNull SortableCommit commit, @NotNull PathEntry oldEntry,
                                  @Nullable RenameFinder renameFinder, @NotNull RevWalk revWalk,
                                  @NotNull ObjectReader objectReader, int depth) throws IOException
  {

    // Depth 0 disables the search.
    if (depth == 0) return null;

    List<EntryPair> entryList = new ArrayList<>();
    SortableCommit lastCommit = null;

    for (int i = 0; i <= depth; i++)
    {
      // Each step takes the first parent of the ancestor reached so far, starting from the given
      // commit.
      RevCommit[] parents = ParentCommits.of(lastCommit != null ? lastCommit : commit);
      // A root reached before the path reappears also ends in null.
      if (parents.length == 0)
        return null;

      SortableCommit parent = (SortableCommit)parents[0];
      if (parent.getTree() == null)
      {
        revWalk.parseCommit(parent);
      }

      PathEntry newEntry = findEntry(parent, oldEntry.path);
      if (newEntry == null)
      {
        newEntry = new PathEntry(oldEntry.path);
      }

      // The original commit's entry is compared with each ancestor in turn; any result other than
      // ADDITION, including a match or a change, means the ancestor has the path.
      ChangeKind changeKind = compareEntries(new TreeEntryResolver(oldEntry, objectReader, commit), new TreeEntryResolver(newEntry, objectReader, parent), 0);
      if (changeKind != ChangeKind.ADDITION)
      {
        entryList.add(new EntryPair(parent, newEntry));
        return entryList;
      }

      // Renames are checked between the original commit and this ancestor.
      String[] renamedPath = findRenamedPath(oldEntry.path, commit, parent, renameFinder);
      if (renamedPath != null)
      {
        // copy or rename to
        entryList.add(new EntryPair(parent, new PathEntry(renamedPath)));
        return entryList;
      }

      // Still absent: record this ancestor and step one first parent further back.
      entryList.add(new EntryPair(parent, newEntry));
      lastCommit = parent;
    }

    // No ancestor within depth + 1 steps had the path.
    return null;
  }

  /**
   * Compares two paths level by level from the given position and returns null when they match,
   * when both are missing, or when neither side is a tree at the first level that differs;
   * otherwise it returns the kind of change. A matching level copies entry1's deeper ids into
   * entry2. Example: for a/b.txt where the two a trees differ, it recurses to b.txt; if that id is
   * zero only in entry2, the result is ADDITION.
   */
  @Nullable
  private static ChangeKind compareEntries(@NotNull TreeEntryResolver entry1, @NotNull TreeEntryResolver entry2, int position) throws IOException
  {
    Assertions.isTrue(position < entry1.path.length && position < entry2.path.length);

    try
    {
      ObjectId objectId1 = entry1.getBlobId(position);
      ObjectId objectId2 = entry2.getBlobId(position);

      boolean identical = Objects.equals(objectId1, objectId2) && Objects.equals(entry1.getFileMode(position), entry2.getFileMode(position));
      if (identical)
      {
        entry2.copyFrom(entry1, position);
        return null;
      }

      // At the last segment the zero id decides: missing in entry2 is an addition, missing in
      // entry1 a deletion, otherwise a change.
      if ((position == entry1.path.length - 1) || (position == entry2.path.length - 1))
      {
        if (ObjectId.zeroId() == objectId2)
          return ChangeKind.ADDITION;
        if (ObjectId.zeroId() == objectId1)
          return ChangeKind.DELETION;
        return ChangeKind.CHANGE;
      }

      boolean dir1 = objectId1 != ObjectId.zeroId() && Assertions.notNull(entry1).getFileMode(position) == FileMode.TREE;
      boolean dir2 = objectId2 != ObjectId.zeroId() && Assertions.notNull(entry2).getFileMode(position) == FileMode.TREE;

      if (dir1 || dir2)
      {
        return compareEntries(entry1, entry2, position + 1);
      }
    }
    catch (MissingObjectException e)
    {
      // A missing object is logged and the comparison reports no change.
      LOG.e(e.getMessage());
    }

    return null;
  }

  /**
   * Asks the rename finder for the source of the path between the parent and commit trees; null
   * when renames are not followed or none is found.
   */
  @Nullable
  private static String[] findRenamedPath(@NotNull String[] path, @NotNull SortableCommit commit, @NotNull SortableCommit parent, @Nullable RenameFinder renameFinder)
  {
    if (renameFinder == null)
      return null;

    Reference ref = renameFinder.find(parent.getTree(), commit.getTree(), HistoryWalker.joinPath(path));
    if (ref == null)
      return null;

    return ref.getEntry().getSegments();
  }
}
