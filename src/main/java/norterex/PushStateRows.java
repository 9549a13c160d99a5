package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The state column of the commits table: "pushable" for a commit of a local branch that its
 * upstream does not have yet, as the repository's commit net tells.
 */
final class PushStateRows implements RowProvider {
   @Nullable
   private LogState state;

   @Override
   public void setData(@NotNull LogData data) {
      this.state = data.getState();
   }

   @Nullable
   @Override
   public String getState(@NotNull CommitNode row) {
      final LogState state = this.state;
      if (state == null || row.getSha() == null) {
         return null;
      }

      final Object entry = state.net.execute(graph -> graph.getCommitEntry(row.getSha()));
      return entry instanceof TopoCommitEntry && ((TopoCommitEntry) entry).isPushable() ? "pushable" : null;
   }
}
