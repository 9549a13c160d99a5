package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the Log window's actions and panels ask of it: its repository, the branch and refs
 * selected, how to check out, and whether it is read-only; listeners hear when that changes.
 */
public interface LogPanelContext {
   /**
    * @param local whether the repository must be a local one
    */
   boolean hasRepository(boolean local);

   /**
    * @param includeCurrent whether the current branch counts
    * @return the selected branch of the branches list, null if none is
    */
   @Nullable
   BranchNode getSelectedBranch(boolean includeCurrent);

   @NotNull
   RefSelection getRefSelection();

   @NotNull
   CheckoutMode getCheckoutMode(boolean interactive);

   boolean isReadOnly();

   void addContextListener(@NotNull ContextChangeListener listener);
}
