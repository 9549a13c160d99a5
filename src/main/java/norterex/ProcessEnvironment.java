package norterex;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Changes the environment a started program gets.
 */
public interface ProcessEnvironment {
    /**
     * @param environment the variables of the program to start, a copy of the program's own
     */
    void applyTo(@NotNull Map<String, String> environment);
}
