/*
 * Receives each walked commit; the callers shown stop when it returns false.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface CommitVisitor
{
  boolean visit(@NotNull Object commit, PathInfo[] infos, @NotNull List parents, boolean included);
}
