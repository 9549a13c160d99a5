package norterex;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The log of one repository open in the Log window: its commit net, how many commits to show, and
 * the snapshot last loaded. The version counts the changes of the refs, the source the changes of
 * what is shown (refs, filter).
 */
public final class LogState implements NodeCache {
   final RepositoryRoot repository;
   final CommitNet net = new CommitNet();
   volatile int count;
   volatile long version;
   volatile Object source = new Object();
   /**
    * The commits kept in the log whatever the filter, as they were selected when it changed.
    */
   volatile Set kept = Collections.emptySet();
   private volatile LogSnapshot snapshot;
   @Nullable
   volatile CommitEntry selected;
   /**
    * The layout of the commits last loaded, for the graph and the pull-request rows.
    */
   @Nullable
   volatile CommitGraphLayout layout;

   LogState(@NotNull RepositoryRoot repository, int count) {
      this.repository = repository;
      this.count = count;
      this.snapshot = new LogSnapshot(new LogData(this, this.source, Collections.emptyList(), 0, false, -1), null);
   }

   @NotNull
   public LogSnapshot getSnapshot() {
      return this.snapshot;
   }

   void setSnapshot(@NotNull LogSnapshot snapshot) {
      this.snapshot = snapshot;
   }

   @NotNull
   @Override
   public List getNodes() {
      return this.snapshot.getData().getEntries();
   }

   @NotNull
   @Override
   public RepositoryRoot getRepository() {
      return this.repository;
   }

   @NotNull
   @Override
   public LoadResult getLoadResult() {
      return LoadResult.LOADED;
   }

   @NotNull
   @Override
   public CommitEntry getEntry() {
      return new CommitEntry(this.repository, null);
   }

   @Nullable
   @Override
   public CommitEntry getSelectedCommit() {
      return this.selected;
   }
}
