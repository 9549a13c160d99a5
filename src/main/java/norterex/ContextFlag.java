package norterex;

import java.util.List;

/**
 * A state of an {@link ActionContext} that actions ask for, e.g. whether its view is busy; a flag
 * made of parts is set while all of them are.
 */
public final class ContextFlag {
   private final List<ContextFlag> parts;
   private boolean value;

   ContextFlag(List<ContextFlag> parts) {
      this.parts = parts;
   }

   public void setValue(boolean value) {
      this.value = value;
   }

   public boolean getValue() {
      if (this.parts.isEmpty()) {
         return this.value;
      }

      for (ContextFlag part : this.parts) {
         if (!part.getValue()) {
            return false;
         }
      }

      return true;
   }
}
