package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * One load of a repository's log: the rows shown (CommitNodes, graph order), how many commits
 * were asked for and whether the log has no more.
 */
public final class LogData {
   private final LogState state;
   private final Object source;
   private final List entries;
   private final int loadedCount;
   private final boolean complete;
   private final long version;

   LogData(@NotNull LogState state, @NotNull Object source, @NotNull List entries, int loadedCount, boolean complete, long version) {
      this.state = state;
      this.source = source;
      this.entries = entries;
      this.loadedCount = loadedCount;
      this.complete = complete;
      this.version = version;
   }

   @NotNull
   LogState getState() {
      return this.state;
   }

   @NotNull
   public RepositoryRoot getRepository() {
      return this.state.repository;
   }

   /**
    * What was asked for: the same object while only more commits of the same refs and filter are
    * loaded.
    */
   @NotNull
   public Object getSource() {
      return this.source;
   }

   @NotNull
   public List getEntries() {
      return this.entries;
   }

   public int getLoadedCount() {
      return this.loadedCount;
   }

   public boolean isComplete() {
      return this.complete;
   }

   /**
    * @return false once the repository's refs have changed since this was loaded
    */
   public boolean isUpToDate() {
      return this.version == this.state.version;
   }
}
