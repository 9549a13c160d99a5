package norterex;

/**
 * How a {@link LogTableView} shows its rows: whether the HEAD commit is bold.
 */
public final class ViewOptions {
   final boolean boldHead;

   public ViewOptions(boolean boldHead) {
      this.boldHead = boldHead;
   }
}
