package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Turns one value into another, for example a variable name into its value; null when it has none.
 */
@FunctionalInterface
public interface ValueConverter
{
	@Nullable
	Object convert(@NotNull Object value);
}
