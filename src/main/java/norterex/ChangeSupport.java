package norterex;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.NotNull;

/**
 * The listener list of a source: tells each {@link ChangeListener} of a change, in the order they
 * were added.
 */
public final class ChangeSupport {
   private final List<ChangeListener> listeners = new CopyOnWriteArrayList<>();

   public void addListener(@NotNull ChangeListener listener) {
      this.listeners.add(listener);
   }

   public void fireChanged(Object source) {
      for (ChangeListener listener : this.listeners) {
         listener.notifyChanged(source);
      }
   }
}
