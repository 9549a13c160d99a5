package norterex;

import java.io.IOException;
import java.util.List;

import org.eclipse.jgit.diff.DiffConfig;
import org.eclipse.jgit.diff.DiffEntry;
import org.eclipse.jgit.diff.RenameDetector;
import org.eclipse.jgit.lib.ObjectReader;
import org.eclipse.jgit.revwalk.RevTree;
import org.eclipse.jgit.treewalk.TreeWalk;
import org.eclipse.jgit.treewalk.filter.TreeFilter;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Finds where a path of a commit came from in its parent when it was renamed or copied there;
 * JGit's RenameDetector does the matching, with the repository's diff settings.
 */
final class RenameFinder
{
  private final ObjectReader reader;
  private final RenameDetector detector;

  private RenameFinder(@NotNull ObjectReader reader, @NotNull DiffConfig config)
  {
    this.reader = reader;
    this.detector = new RenameDetector(reader, config);
  }

  @NotNull
  static RenameFinder forSession(@NotNull Session session)
  {
    return new RenameFinder(session.newObjectReader(), session.getRepository().getConfig().get(DiffConfig.KEY));
  }

  /**
   * @return the path in the parent tree that became the path in the commit tree, or null if the
   * path was not renamed or copied (or the trees could not be read)
   */
  @Nullable
  Reference find(@NotNull RevTree parentTree, @NotNull RevTree commitTree, @NotNull RepoPath path)
  {
    final String newPath = path.getRelativePath();
    try (TreeWalk walk = new TreeWalk(reader))
    {
      walk.setRecursive(true);
      walk.setFilter(TreeFilter.ANY_DIFF);
      walk.addTree(parentTree);
      walk.addTree(commitTree);
      detector.reset();
      detector.addAll(DiffEntry.scan(walk));
      final List<DiffEntry> entries = detector.compute();
      for (DiffEntry entry : entries)
      {
        if ((entry.getChangeType() == DiffEntry.ChangeType.RENAME || entry.getChangeType() == DiffEntry.ChangeType.COPY) && entry.getNewPath().equals(newPath))
          return new Reference(RepoPath.fromRelative(entry.getOldPath()));
      }
      return null;
    }
    catch (IOException e)
    {
      HistoryWalker.LOG.warn("Renames of " + path + " could not be detected: " + e.getMessage(), e);
      return null;
    }
  }
}
