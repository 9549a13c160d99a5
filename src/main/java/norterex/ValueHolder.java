package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Holds a value that is read when needed rather than when the holder is handed over.
 */
@FunctionalInterface
public interface ValueHolder {
    @Nullable
    Object get();
}
