package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The commit a commits table keeps in view when it gets new rows.
 */
public final class ScrollAnchor {
   final ShaSource commit;

   public ScrollAnchor(@NotNull ShaSource commit) {
      this.commit = commit;
   }
}
