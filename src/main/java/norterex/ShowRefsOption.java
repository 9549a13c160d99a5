package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * One choice of the "Show Refs" menu: it stores whether all refs are shown under the panel's
 * settings key and applies it to the panel.
 */
final class ShowRefsOption extends Item {
   private final boolean showAll;
   private final Preferences preferences;
   private final String key;
   private final AbstractRefsPanel panel;

   ShowRefsOption(@NotNull String title, boolean showAll, @NotNull Preferences preferences, @NotNull String key, @NotNull AbstractRefsPanel panel) {
      this.showAll = showAll;
      this.preferences = preferences;
      this.key = key;
      this.panel = panel;
      this.setTitle(title);
   }

   @Override
   public boolean isChecked() {
      return this.panel.isShowAllRefs() == this.showAll;
   }

   @Override
   protected void perform() {
      this.preferences.set(this.key, String.valueOf(this.showAll));
      this.panel.setShowAllRefs(this.showAll);
   }
}
