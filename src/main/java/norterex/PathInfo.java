package norterex;

import org.eclipse.jgit.lib.FileMode;
import org.eclipse.jgit.lib.ObjectId;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A tracked path as a history walk found it in one commit: its path there, its path in the
 * followed parent (another one after a rename), and its object id and mode.
 */
public final class PathInfo
{
  private final RepoPath path;
  @Nullable
  private final RepoPath counterpartPath;
  @Nullable
  private final ObjectId objectId;
  @Nullable
  private final FileMode fileMode;

  /**
   * @param objectId ObjectId.zeroId() when the path does not exist in the commit
   */
  public PathInfo(@NotNull RepoPath path, @Nullable RepoPath counterpartPath, @Nullable ObjectId objectId, @Nullable FileMode fileMode)
  {
    this.path = path;
    this.counterpartPath = counterpartPath;
    this.objectId = objectId;
    this.fileMode = fileMode;
  }

  @NotNull
  public RepoPath getPath()
  {
    return path;
  }

  /**
   * Null when no parent is followed for the path.
   */
  @Nullable
  public RepoPath getCounterpartPath()
  {
    return counterpartPath;
  }

  @Override
  public String toString()
  {
    return path + (counterpartPath == null || counterpartPath.equals(path) ? "" : " <- " + counterpartPath) + " " + objectId + " " + fileMode;
  }
}
