package norterex;

import java.util.Set;

import org.jetbrains.annotations.Nullable;

/**
 * What a commits table showed: the selected commits and the commit at the top, to show them again
 * when the repository is selected again.
 */
public final class ViewState {
   final Set<ShaSource> selected;
   @Nullable
   final ShaSource top;

   ViewState(Set<ShaSource> selected, @Nullable ShaSource top) {
      this.selected = selected;
      this.top = top;
   }
}
