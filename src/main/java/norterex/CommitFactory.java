/*
 * Creates the commit object a history walk uses for a given object id.
 */
package norterex;

import org.eclipse.jgit.lib.AnyObjectId;

public interface CommitFactory
{
  Object createObject(AnyObjectId id);
}
