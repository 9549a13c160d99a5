package norterex;

/**
 * Decides whether a pending change of the repository is shown now, and shows it.
 */
public interface RefreshThrottle {
   boolean shouldRefresh(LogSnapshot info);

   void requestRefresh();
}
