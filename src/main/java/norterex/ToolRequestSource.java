package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Where tool actions learn what to run on (for example the main window's selected repository) and
 * the values of the tool scope.
 */
public interface ToolRequestSource
{
	/**
	 * @return the request for the current selection, null when nothing is selected to run a tool on
	 */
	@Nullable
	ToolRequest getToolRequest();

	@NotNull
	ToolScope getToolScope();
}
