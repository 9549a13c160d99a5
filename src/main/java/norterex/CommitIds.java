package norterex;

import org.eclipse.jgit.lib.ObjectId;
import org.jetbrains.annotations.NotNull;

/**
 * Converts commit IDs between NorteRex's and JGit's forms.
 */
final class CommitIds
{
  private CommitIds()
  {
  }

  /**
   * The source must name the commit by its full ID (as {@link Ref#commit} does), not by a ref.
   */
  @NotNull
  static ObjectId toObjectId(@NotNull ShaSource shaSource)
  {
    return ObjectId.fromString(shaSource.getSha());
  }
}
