package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The tools menu's item for one external tool. Running tools is not there yet: selecting it only
 * logs which tool was asked for.
 */
final class ToolMenuItem extends Item
{
	private static final Logger LOG = LoggerFactory.getLogger("sc.tools");

	private final Tool tool;

	ToolMenuItem(@NotNull final Tool tool)
	{
		this.tool = tool;
		setTitle(tool.getName());
		setDescription("Run " + tool.getCommand() + ".");
		setEnabled(tool.isEnabled());
	}

	@Override
	protected void run()
	{
		LOG.info("Running external tools is not supported yet: " + tool);
	}
}
