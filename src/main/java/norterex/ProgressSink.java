package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Where a background task of the Log window reports how far it is and what it does.
 */
public interface ProgressSink {
   ProgressSink NONE = new ProgressSink() {
      @Override
      public void setProgress(long done, long total) {
      }

      @Override
      public void setText(@Nullable String text) {
      }
   };

   void setProgress(long done, long total);

   void setText(@Nullable String text);
}
