package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What running a tool needs to know of the object it runs on: a label, the variable values and
 * the directory to start the command in.
 */
public interface ToolPropertyProvider<T>
{
	@NotNull
	String getLabel(@NotNull T object);

	@NotNull
	ToolInfo createToolInfo(@NotNull T object);

	/**
	 * @return the working directory of the command, null for the program's own
	 */
	@Nullable
	File getToolFile(@NotNull T object);
}
