package norterex;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.NotNull;

/**
 * The program's events by topic, e.g. "settings.preferences" when preferences have changed;
 * listeners run on the thread that fires.
 */
public final class EventHub {
   private static final EventHub PROGRAM = new EventHub();
   private final Map<String, List<HubListener>> listeners = new ConcurrentHashMap<>();

   /**
    * The program's hub, which the Settings dialog tells of changed preferences.
    */
   @NotNull
   public static EventHub get() {
      return PROGRAM;
   }

   public void addListener(@NotNull String topic, @NotNull HubListener listener) {
      this.listeners.computeIfAbsent(topic, key -> new CopyOnWriteArrayList<>()).add(listener);
   }

   public void removeListener(@NotNull HubListener listener) {
      for (List<HubListener> list : this.listeners.values()) {
         list.remove(listener);
      }
   }

   public void fire(@NotNull String topic, @NotNull Set<String> keys) {
      for (HubListener listener : this.listeners.getOrDefault(topic, List.of())) {
         listener.onEvent(keys);
      }
   }
}
