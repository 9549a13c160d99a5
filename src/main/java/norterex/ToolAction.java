package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A menu action that runs an external tool on a request (a repository and its selected file); it
 * is enabled while the tool applies to the request, and does nothing once disposed.
 */
public abstract class ToolAction extends Item
{
	private final Tool tool;
	@Nullable
	private DialogHost dialogHost;
	private boolean disposed;

	protected ToolAction(@NotNull final Tool tool)
	{
		this.tool = tool;
	}

	/**
	 * What the tool would run on now; null when there is nothing to run it on.
	 */
	@Nullable
	protected abstract ToolRequest getRequest();

	@NotNull
	protected abstract ToolScope getScope();

	/**
	 * Whether there is a request and the tool's target kind, file pattern and selection handling
	 * fit its selection.
	 */
	public boolean isApplicable()
	{
		final ToolRequest request = getRequest();
		return request != null && tool.isApplicable(request.getSelection());
	}

	/**
	 * Parents the dialogs of the run to the host's shell instead of the then active one.
	 */
	void setDialogHost(@Nullable final DialogHost dialogHost)
	{
		this.dialogHost = dialogHost;
	}

	public void dispose()
	{
		disposed = true;
	}

	@Override
	protected boolean isEnabled()
	{
		return !disposed && super.isEnabled() && isApplicable();
	}

	@Override
	protected void run()
	{
		final ToolRequest request = getRequest();
		if (request == null)
			return;

		final DialogHost host = dialogHost != null ? dialogHost : UiThread.getInstance().getDialogHost();
		new ToolLauncher(getScope()).run(tool, request, host);
	}
}
