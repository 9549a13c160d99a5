package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * View state per repository. applyNode stores null right after reading an entry.
 */
public interface StateStore {
   static StateStore create() {
      return new DefaultStateStore();
   }

   @Nullable
   ViewState getState(@NotNull Repository2 repository);

   void putState(@NotNull Repository2 repository, @Nullable ViewState state);
}
