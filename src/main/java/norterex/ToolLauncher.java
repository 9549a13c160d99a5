package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runs external tools: replaces the variables of the command line with the values of the scope and
 * the request, asks first if the tool wants that, starts the command in the repository's directory
 * and, for a tool that waits for its exit, shows its output and exit code in a window.
 */
public final class ToolLauncher
{
	private static final Logger LOG = LoggerFactory.getLogger("sc.tools");

	// the tools being waited for, by the shell of the window that started them
	private static final Map<Process, Shell> RUNNING = new ConcurrentHashMap<>();

	private final ToolScope scope;
	private final ToolPropertyProvider<ToolRequest> properties = new ToolPropertyResolver();

	public ToolLauncher(@NotNull final ToolScope scope)
	{
		this.scope = scope;
	}

	/**
	 * What a finished run printed (its output and error output together) and its exit code.
	 */
	public record Result(int exitCode, @NotNull String output)
	{
	}

	/**
	 * The tool's command line for the request, its variables replaced.
	 *
	 * @throws IOException for a malformed command line, or a variable of the tools without value
	 *                     here (such as the patch file when no file is selected)
	 */
	@NotNull
	public String[] toArgv(@NotNull final Tool tool, @NotNull final ToolRequest request) throws IOException
	{
		final Values values = new Values(request);
		final String[] argv = tool.getCommand().toArgv(values);
		values.checkComplete();
		return argv;
	}

	/**
	 * Runs the tool on the request, without asking, and waits for it to exit.
	 */
	@NotNull
	public Result execute(@NotNull final Tool tool, @NotNull final ToolRequest request) throws IOException, InterruptedException
	{
		return waitFor(start(tool, request, true));
	}

	/**
	 * What choosing the tool in a menu does; on the UI thread. Errors are shown to the user.
	 */
	public void run(@NotNull final Tool tool, @NotNull final ToolRequest request, @NotNull final DialogHost host)
	{
		UiThread.checkThread();
		final String commandLine;
		final String question;
		try
		{
			commandLine = String.join(" ", toArgv(tool, request));
			final String text = tool.getConfirmationText();
			question = text != null ? ToolCommand.resolve(text, new Values(request)) : "Do you want to run '" + tool.getName() + "'?";
		} catch (final IOException e)
		{
			showError(tool, e.getMessage(), host);
			return;
		}

		if (!tool.isConfirm())
		{
			launch(tool, request, host);
			return;
		}

		new ConfirmDialog("runTool", tool.getName(), question, commandLine, "Run", true, host).show(new OptionHandler()
		{
			@Override
			protected void onOk()
			{
				launch(tool, request, host);
			}
		});
	}

	private void launch(@NotNull final Tool tool, @NotNull final ToolRequest request, @NotNull final DialogHost host)
	{
		final Process process;
		try
		{
			process = start(tool, request, tool.isWaitForExit());
		} catch (final IOException e)
		{
			showError(tool, e.getMessage(), host);
			return;
		}
		if (!tool.isWaitForExit())
			return;

		final Shell owner = host.getShell();
		if (owner != null)
			RUNNING.put(process, owner);
		final Thread thread = new Thread(() -> {
			Result result;
			try
			{
				result = waitFor(process);
			} catch (final IOException e)
			{
				result = new Result(-1, String.valueOf(e.getMessage()));
			} catch (final InterruptedException e)
			{
				Thread.currentThread().interrupt();
				return;
			} finally
			{
				RUNNING.remove(process);
			}
			final Result finished = result;
			// not once its window is gone: the program exited, which stopped the tool
			UiThread.asyncExec(() -> showOutput(tool, request, finished, host), owner);
		}, "Tool " + tool.getName());
		thread.setDaemon(true);
		thread.start();
	}

	/**
	 * Whether a tool that the window with this shell started, and that the program waits for,
	 * still runs.
	 */
	public static boolean isRunning(@NotNull final Shell shell)
	{
		return RUNNING.containsValue(shell);
	}

	/**
	 * Stops the tools still being waited for, and what they started; when the program exits.
	 */
	public static void stopAll()
	{
		for (final Process process : RUNNING.keySet())
		{
			process.descendants().forEach(ProcessHandle::destroyForcibly);
			process.destroyForcibly();
		}
	}

	// without capture the command's output is dropped, so it can run on after NorteRex
	@NotNull
	private Process start(@NotNull final Tool tool, @NotNull final ToolRequest request, final boolean capture) throws IOException
	{
		final String[] argv = toArgv(tool, request);
		final ProcessBuilder builder = new ProcessBuilder(argv);
		builder.directory(properties.getToolFile(request));
		if (capture)
			builder.redirectErrorStream(true);
		else
			builder.redirectOutput(ProcessBuilder.Redirect.DISCARD).redirectError(ProcessBuilder.Redirect.DISCARD);
		LOG.info("Running tool '" + tool.getName() + "': " + String.join(" ", argv));
		final Process process = builder.start();
		process.getOutputStream().close();
		return process;
	}

	@NotNull
	private static Result waitFor(@NotNull final Process process) throws IOException, InterruptedException
	{
		final byte[] output;
		try (InputStream in = process.getInputStream())
		{
			output = in.readAllBytes();
		}
		return new Result(process.waitFor(), new String(output, Charset.defaultCharset()));
	}

	private void showOutput(@NotNull final Tool tool, @NotNull final ToolRequest request, @NotNull final Result result, @NotNull final DialogHost host)
	{
		final Shell parent = host.getShell();
		final Display display = UiThread.getInstance().getDisplay();
		final Shell shell = parent != null ? new Shell(parent, SWT.DIALOG_TRIM | SWT.RESIZE) : new Shell(display, SWT.DIALOG_TRIM | SWT.RESIZE);
		final String label = properties.getLabel(request);
		shell.setText(label.isEmpty() ? tool.getName() : tool.getName() + " - " + label);
		shell.setLayout(new GridLayout(2, false));

		final Text text = new Text(shell, SWT.MULTI | SWT.READ_ONLY | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		final FontData fontData = display.getSystemFont().getFontData()[0];
		final Font font = new Font(display, "Monospace", fontData.getHeight(), SWT.NORMAL);
		shell.addListener(SWT.Dispose, event -> font.dispose());
		text.setFont(font);
		text.setText(result.output());
		text.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));

		final Label exitCode = new Label(shell, SWT.NONE);
		exitCode.setText("Exit code: " + result.exitCode());
		exitCode.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		final Button close = new Button(shell, SWT.PUSH);
		close.setText("Close");
		close.addListener(SWT.Selection, event -> shell.dispose());
		shell.setDefaultButton(close);

		final int scale = DpiScale.getScaleFactor(shell);
		shell.setSize(640 * scale, 400 * scale);
		if (parent != null)
		{
			final Rectangle over = parent.getBounds();
			shell.setLocation(over.x + Math.max(0, (over.width - shell.getSize().x) / 2), over.y + Math.max(0, (over.height - shell.getSize().y) / 3));
		}
		shell.open();
	}

	private static void showError(@NotNull final Tool tool, @Nullable final String message, @NotNull final DialogHost host)
	{
		final MessageBox box = new MessageBox(host.getShell(), SWT.ICON_ERROR | SWT.OK);
		box.setText(tool.getName());
		box.setMessage("Cannot run '" + tool.getName() + "': " + message);
		box.open();
	}

	/**
	 * The scope's values, then the request's; notes the built-in variables it has no value for.
	 */
	private final class Values implements ValueConverter
	{
		private final ToolInfo info;
		private final Set<String> missing = new LinkedHashSet<>();

		Values(@NotNull final ToolRequest request)
		{
			info = properties.createToolInfo(request);
		}

		@Override
		@Nullable
		public Object convert(@NotNull final Object name)
		{
			final String value = scope.getVariableValues().get((String) name);
			if (value != null)
				return value;

			final String requested = info.getValue((String) name);
			if (requested == null && isBuiltIn((String) name))
				missing.add("${" + name + "}");
			return requested;
		}

		void checkComplete() throws IOException
		{
			if (!missing.isEmpty())
				throw new IOException("no value for " + String.join(", ", missing) + " here");
		}

		private boolean isBuiltIn(@NotNull final String name)
		{
			final List<ToolVariable> variables = new ArrayList<>(Tool.getVariables());
			variables.addAll(List.of(ToolRegistry.GIT_EXECUTABLE, ToolRegistry.GIT_INSTALL_DIR, ToolRegistry.HG_EXECUTABLE, ToolRegistry.HG_INSTALL_DIR, ToolRegistry.NORTEREX_INSTALL_DIR));
			for (final ToolVariable variable : variables)
				if (variable.getName().equals(name))
					return true;
			return false;
		}
	}
}
