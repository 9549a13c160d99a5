package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The tools menu's item for one external tool: runs it on what its source requests at the time it
 * is chosen.
 */
final class ToolMenuItem extends ToolAction
{
	private final ToolRequestSource source;

	ToolMenuItem(@NotNull final Tool tool, @NotNull final ToolRequestSource source)
	{
		super(tool);
		this.source = source;
		setTitle(tool.getName());
		setDescription("Run " + tool.getCommand() + ".");
		setEnabled(tool.isEnabled());
	}

	@Override
	@Nullable
	protected ToolRequest getRequest()
	{
		return source.getToolRequest();
	}

	@Override
	@NotNull
	protected ToolScope getScope()
	{
		return source.getToolScope();
	}
}
