/*
 * Supplies the tool layer with values taken from a ToolRequest: its title as label, with an empty
 * string in place of null, an info object built from repository and selection, and the repository
 * directory as the tool file.
 */
package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ToolPropertyResolver implements ToolPropertyProvider<ToolRequest>
{
	@Override
	@NotNull
	public String getLabel(@NotNull final ToolRequest object)
	{
		final String label = object.getTitle();
		return label != null ? label : "";
	}

	@Override
	@NotNull
	public ToolInfo createToolInfo(@NotNull final ToolRequest object)
	{
		return new DefaultToolInfo(object.getRepository(), object.getSelection());
	}

	@Override
	@Nullable
	public File getToolFile(@NotNull final ToolRequest object)
	{
		return object.getRepository().getDirectory();
	}
}
