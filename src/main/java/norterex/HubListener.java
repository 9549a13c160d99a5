package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Told of an event of an {@link EventHub} topic, with the keys that changed.
 */
public interface HubListener {
   void onEvent(@NotNull Set<String> keys);
}
