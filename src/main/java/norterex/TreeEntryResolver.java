/*
 * Looks up each segment of a path entry's path in one commit's tree, level by level, caching the
 * object id and file mode it finds in the entry's arrays. A segment that is absent, or whose
 * parent segment is missing or not a tree, resolves to the zero id with a null mode. Levels must
 * be resolved in increasing order, because each lookup reads the tree id found one level up. Since
 * the results live on the PathEntry, copyFrom lets a comparison reuse another entry's deeper
 * results once a level matches.
 */
package norterex;

import java.io.IOException;
import java.util.Arrays;
import java.util.Objects;

import org.eclipse.jgit.errors.MissingObjectException;
import org.eclipse.jgit.lib.FileMode;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.ObjectReader;
import org.eclipse.jgit.revwalk.RevTree;
import org.eclipse.jgit.treewalk.CanonicalTreeParser;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class TreeEntryResolver
{
  private final PathEntry entry;
  private final ObjectReader objectReader;
  private final RevTree rootTree;
  private final ObjectId commitId;
  final String[] path;
  /**
   * One parser per level, created lazily; a later resolve on the same level continues from where
   * the parser stopped instead of restarting.
   */
  private CanonicalTreeParser[] parsers;

  public TreeEntryResolver(@NotNull PathEntry entry, @NotNull ObjectReader objectReader, @NotNull SortableCommit commit)
  {
    this.commitId = commit.getId();
    this.entry = entry;
    this.objectReader = objectReader;
    this.rootTree = commit.getTree();
    this.path = entry.path;
    // The arrays belong to the entry, so any resolver built on it later starts with the levels
    // already found.
    if (entry.blobIds == null)
    {
      entry.blobIds = new ObjectId[path.length];
    }
    if (entry.fileModes == null)
    {
      entry.fileModes = new FileMode[path.length];
    }
  }

  @Nullable
  public ObjectId getBlobId(int position) throws IOException
  {
    if (entry.blobIds[position] != null)
    {
      return entry.blobIds[position];
    }
    // A missing level above means this one is missing too; position 1 is not covered here and is
    // left to resolve, which applies the same test.
    if (position > 1 && entry.blobIds[position - 1] == ObjectId.zeroId())
    {
      return entry.blobIds[position] = ObjectId.zeroId();
    }
    resolve(position);
    return entry.blobIds[position];
  }

  @Nullable
  public FileMode getFileMode(int position) throws IOException
  {
    if (entry.fileModes[position] != null)
      return entry.fileModes[position];

    resolve(position);

    return entry.fileModes[position];
  }

  /**
   * Used once both entries hold the same id and mode at this level, which makes the subtrees below
   * identical, so deeper results are copied instead of looked up. Example: for a/b/c, a match at
   * position 0 copies the values for b and c.
   */
  public void copyFrom(TreeEntryResolver resolver, int position)
  {
    PathEntry thatEntry = resolver.entry;
    Assertions.isTrue(Objects.equals(entry.blobIds[position], thatEntry.blobIds[position]));
    Assertions.isTrue(entry.blobIds.length == thatEntry.blobIds.length);
    for (int i = position + 1; i < entry.blobIds.length; i++)
    {
      entry.blobIds[i] = thatEntry.blobIds[i];
      entry.fileModes[i] = thatEntry.fileModes[i];
    }
  }

  private void resolve(int position) throws IOException
  {
    if (parsers == null)
    {
      parsers = new CanonicalTreeParser[path.length];
    }
    CanonicalTreeParser treeParser = parsers[position];
    if (treeParser == null)
    {
      if (position >= 1)
      {
        ObjectId parentObjectId = entry.blobIds[position - 1];
        FileMode parentFileMode = entry.fileModes[position - 1];
        Assertions.isTrue(parentObjectId != null);
        // A missing or non-tree parent segment means this segment cannot exist.
        if (parentObjectId == ObjectId.zeroId() || parentFileMode != FileMode.TREE)
        {
          entry.blobIds[position] = ObjectId.zeroId();
          entry.fileModes[position] = null;
          return;
        }
        treeParser = newParser(parentObjectId);
      }
      else
      {
        treeParser = newParser(rootTree);
      }
      parsers[position] = treeParser;
    }

    // Defaults to absent, so a scan that reaches the end leaves the zero id and a null mode.
    entry.blobIds[position] = ObjectId.zeroId();
    entry.fileModes[position] = null;

    while (!treeParser.eof())
    {
      if (HistoryWalker.entryName(treeParser).equals(path[position]))
      {
        entry.blobIds[position] = treeParser.getEntryObjectId();
        entry.fileModes[position] = treeParser.getEntryFileMode();
        break;
      }
      treeParser.next(1);
    }
  }

  @NotNull
  private CanonicalTreeParser newParser(@Nullable ObjectId parentObjectId) throws IOException
  {
    CanonicalTreeParser treeParser;
    try
    {
      treeParser = new CanonicalTreeParser(null, objectReader, parentObjectId);
    }
    catch (MissingObjectException e)
    {
      // The log line adds the path and commit id to the exception message before the same
      // exception is rethrown.
      HistoryWalker.LOG.e(e.getMessage() + "\n\n" + "Problem occurred while processing path " + Arrays.asList(entry.path) + " of commit " + commitId.getName());
      throw e;
    }
    return treeParser;
  }
}
