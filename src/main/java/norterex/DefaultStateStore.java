/*
 * Keeps one view state per repository root in a plain HashMap, so lookups depend on
 * RepositoryRoot's equals and hashCode. Putting a state replaces any earlier one.
 */
package norterex;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The view states in a map; a null state removes the entry.
 */
final class DefaultStateStore implements StateStore {
   private final Map<RepositoryRoot, ViewState> states = new HashMap<>();

   @Nullable
   @Override
   public ViewState getState(@NotNull RepositoryRoot repository) {
      // Null when no state was stored or it was removed.
      return this.states.get(repository);
   }

   @Override
   public void putState(@NotNull RepositoryRoot repository, @Nullable ViewState state) {
      if (state == null) {
         this.states.remove(repository);
      } else {
         this.states.put(repository, state);
      }
   }
}
