package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Commits to select once the log shows them, e.g. those selected before a refresh.
 */
public final class SelectionRequest {
   final Set<ShaSource> commits;

   public SelectionRequest(@NotNull Set<ShaSource> commits) {
      this.commits = commits;
   }

   /**
    * @return the request; without one, a request for the commits the panel has selected, so they
    * stay selected (null if it has none)
    */
   @Nullable
   static SelectionRequest resolve(@Nullable SelectionRequest request, @NotNull AbstractRefsPanel panel) {
      if (request != null || panel.isDisposed() || !panel.hasSelectedNode()) {
         return request;
      }

      final Set<ShaSource> selected = AbstractRefsPanel.selectionOf(panel).ids;
      return selected.isEmpty() ? null : new SelectionRequest(selected);
   }
}
