package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The values a tool run's request gives the variables of {@link Tool#getVariables()}.
 */
public interface ToolInfo
{
	/**
	 * @return the variable's value, null if the request has none for it
	 */
	@Nullable
	String getValue(@NotNull String name);
}
