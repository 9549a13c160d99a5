/*
 * Priority and changeable label of one pending task; the priority must not be negative.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

class TaskInfo {
   final int priority;
   @Nullable
   String label;

   protected TaskInfo(int priority) {
      Assertions.check(priority >= 0);
      this.priority = priority;
   }
}
