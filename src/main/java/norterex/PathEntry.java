/*
 * Tracks one path in one commit: per-segment ids and modes, change flag, parent counterpart.
 */
package norterex;

import org.eclipse.jgit.lib.FileMode;
import org.eclipse.jgit.lib.ObjectId;

class PathEntry
{
  final String[] path;
  ObjectId[] blobIds;
  FileMode[] fileModes;
  Boolean changed;
  PathEntry counterpart;

  public PathEntry(String[] path)
  {
    this.path = path;
  }
}
