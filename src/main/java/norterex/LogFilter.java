package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The text the Log window's commits are filtered by (message, author or id); listeners hear of
 * each change.
 */
public final class LogFilter {
   private final ChangeSupport listeners = new ChangeSupport();
   @NotNull
   private String text = "";

   public void addListener(@NotNull ChangeListener listener) {
      this.listeners.addListener(listener);
   }

   @NotNull
   public String getText() {
      return this.text;
   }

   public void setText(@NotNull String text) {
      if (!text.equals(this.text)) {
         this.text = text;
         this.listeners.fireChanged(this);
      }
   }

   /**
    * @return whether the filter was reset: it filters nothing
    */
   public boolean isReset() {
      return this.text.isEmpty();
   }

   /**
    * @return whether the row of the commit passes the filter
    */
   public boolean accepts(@NotNull String... texts) {
      final String filter = this.text.toLowerCase();
      for (String text : texts) {
         if (text != null && text.toLowerCase().contains(filter)) {
            return true;
         }
      }

      return false;
   }
}
