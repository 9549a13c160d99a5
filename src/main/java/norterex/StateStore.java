/*
 * Per-repository store of saved table view states. Putting null clears an entry, which applyNode
 * does to take a state out once it is restored.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface StateStore {
   static StateStore create() {
      return new DefaultStateStore();
   }

   @Nullable
   ViewState getState(@NotNull RepositoryRoot repository);

   void putState(@NotNull RepositoryRoot repository, @Nullable ViewState state);
}
