package norterex;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * What the actions of a view see: its flags by number, the contexts of the views inside it (by
 * priority) and the date format its texts use. A control it is attached to carries it as data
 * "norterex.actionContext".
 */
public final class ActionContext {
   private final Map<Integer, ContextFlag> flags = new TreeMap<>();
   private final TreeMap<Integer, List<ActionContext>> children = new TreeMap<>();

   @NotNull
   public ContextFlag createFlag(int id) {
      final ContextFlag flag = new ContextFlag(List.of());
      this.flags.put(id, flag);
      return flag;
   }

   /**
    * @return a flag set while the flags first to second of this context and those inside it are
    */
   @NotNull
   public ContextFlag getFlag(int first, int second) {
      final List<ContextFlag> parts = new ArrayList<>();
      this.collect(first, second, parts);
      return new ContextFlag(parts);
   }

   public void attach(@NotNull Control control) {
      control.setData("norterex.actionContext", this);
   }

   public void addChild(@NotNull ActionContext child, int priority) {
      this.children.computeIfAbsent(priority, key -> new ArrayList<>()).add(child);
   }

   @NotNull
   public DateFormat getDateFormat() {
      return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
   }

   private void collect(int first, int second, List<ContextFlag> parts) {
      parts.addAll(((TreeMap<Integer, ContextFlag>) this.flags).subMap(first, true, second, true).values());
      for (List<ActionContext> list : this.children.values()) {
         for (ActionContext child : list) {
            child.collect(first, second, parts);
         }
      }
   }
}
