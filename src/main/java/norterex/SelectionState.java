package norterex;

import java.util.Set;

/**
 * The commits behind the selected rows of a refs panel.
 */
public final class SelectionState {
   final Set ids;

   SelectionState(Set ids) {
      this.ids = ids;
   }

   @Override
   public String toString() {
      return String.valueOf(this.ids);
   }
}
