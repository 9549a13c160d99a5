package norterex;

import java.io.File;
import java.nio.file.FileSystems;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An external tool the user can run from NorteRex: a named command line with its settings (which
 * selection it takes, whether to wait for it, whether to confirm first), stored in "tools.yml".
 */
public final class Tool
{
	private static final Logger LOG = LoggerFactory.getLogger("sc.tools");

	public static final ToolVariable SELECTED_PATH = new ToolVariable("selectedPath", "Selected Path");
	public static final ToolVariable SELECTED_FILE = new ToolVariable("selectedFile", "Selected File");
	public static final ToolVariable REPOSITORY_DIR = new ToolVariable("repositoryDir", "Repository Directory");
	public static final ToolVariable BRANCH = new ToolVariable("branch", "Branch");
	public static final ToolVariable COMMIT = new ToolVariable("commit", "Commit");
	public static final ToolVariable PATCH_FILE = new ToolVariable("patchFile", "Patch File");
	private static final List<ToolVariable> VARIABLES = Collections.unmodifiableList(Arrays.asList(SELECTED_PATH, SELECTED_FILE, REPOSITORY_DIR, BRANCH, COMMIT, PATCH_FILE));

	/**
	 * Reads a tool from its section of "tools.yml"; null (with a warning) for one without a
	 * command.
	 */
	public static final Function<ConfigSection, Tool> FACTORY = Tool::readFrom;

	private static final String KEY_ID = "id";
	private static final String KEY_NAME = "name";
	private static final String KEY_COMMAND = "command";
	private static final String KEY_ARGUMENTS = "arguments";
	private static final String KEY_ENABLED = "enabled";
	private static final String KEY_HANDLES_SELECTION = "handlesSelection";
	private static final String KEY_FILE_PATTERN = "filePattern";
	private static final String KEY_TARGET_KIND = "targetKind";
	private static final String KEY_WAIT_FOR_EXIT = "waitForExit";
	private static final String KEY_CONFIRM = "confirm";
	private static final String KEY_CONFIRMATION_TEXT = "confirmationText";

	@Nullable
	private String id;
	private final String name;
	private final ToolCommand command;
	private boolean enabled = true;
	private boolean handlesSelection;
	@Nullable
	private String filePattern;
	@Nullable
	private ToolTargetKind targetKind;
	private boolean waitForExit;
	@Nullable
	private Boolean confirm;
	@Nullable
	private String confirmationText;

	private Tool(@Nullable final String id, @NotNull final String name, @NotNull final ToolCommand command)
	{
		this.id = id;
		this.name = name;
		this.command = command;
	}

	/**
	 * @param id   fixed id of a default tool, so that its deletion can be remembered; null for none
	 * @param args the argument string, see {@link ToolCommand}
	 */
	@NotNull
	public static Tool create(@Nullable final String id, @NotNull final String name, @NotNull final String command, @NotNull final String args)
	{
		return new Tool(id, name, new ToolCommand(command, args));
	}

	/**
	 * The default tool of every platform: opens the selected file with the application the system
	 * associates with it.
	 */
	@NotNull
	public static Tool createDefaultTool()
	{
		final String command;
		final String args;
		if (PlatformUtil.isWindows())
		{
			command = "cmd.exe";
			args = "/c start \"\" \"" + SELECTED_FILE.toPlaceholder() + "\"";
		} else if (PlatformUtil.isMacOS())
		{
			command = "/usr/bin/open";
			args = SELECTED_FILE.toPlaceholder();
		} else
		{
			command = "xdg-open";
			args = SELECTED_FILE.toPlaceholder();
		}
		return create("open", "Open", command, args).setHandlesSelection(true).setFilePattern("*").setTargetKind(ToolTargetKind.FILE);
	}

	/**
	 * The variables every tool's command line may use, besides those of the tool scope.
	 */
	@NotNull
	public static Collection<ToolVariable> getVariables()
	{
		return VARIABLES;
	}

	@Nullable
	public String getId()
	{
		return id;
	}

	@NotNull
	public Tool setId(@Nullable final String id)
	{
		this.id = id;
		return this;
	}

	@NotNull
	public String getName()
	{
		return name;
	}

	@NotNull
	public ToolCommand getCommand()
	{
		return command;
	}

	public boolean isEnabled()
	{
		return enabled;
	}

	@NotNull
	public Tool setHandlesSelection(final boolean handlesSelection)
	{
		this.handlesSelection = handlesSelection;
		return this;
	}

	/**
	 * @param filePattern pattern of the file names the tool applies to, "*" for all
	 */
	@NotNull
	public Tool setFilePattern(@Nullable final String filePattern)
	{
		this.filePattern = filePattern;
		return this;
	}

	@NotNull
	public Tool setTargetKind(@Nullable final ToolTargetKind targetKind)
	{
		this.targetKind = targetKind;
		return this;
	}

	@NotNull
	public Tool setWaitForExit(final boolean waitForExit)
	{
		this.waitForExit = waitForExit;
		return this;
	}

	/**
	 * @param confirm whether to ask before running; null leaves it to the default
	 */
	@NotNull
	public Tool setConfirm(@Nullable final Boolean confirm)
	{
		this.confirm = confirm;
		return this;
	}

	@NotNull
	public Tool setConfirmationText(@Nullable final String confirmationText)
	{
		this.confirmationText = confirmationText;
		return this;
	}

	/**
	 * Whether the tool's name, normalized by {@link ToolNames#normalize}, is simpleName (already
	 * normalized); unless silent, a match is logged.
	 */
	public boolean matches(@NotNull final String simpleName, final boolean silent)
	{
		final boolean matches = ToolNames.normalize(name).equals(simpleName);
		if (matches && !silent)
			LOG.info("Tool '" + simpleName + "' found: " + this);
		return matches;
	}

	/**
	 * A new item for the tools menu that runs this tool on what the source requests when it is
	 * chosen.
	 */
	@NotNull
	public ToolAction createMenuItem(@NotNull final ToolRequestSource source)
	{
		return new ToolMenuItem(this, source);
	}

	public boolean isWaitForExit()
	{
		return waitForExit;
	}

	/**
	 * Whether to ask before running; not unless the tool says so.
	 */
	public boolean isConfirm()
	{
		return Boolean.TRUE.equals(confirm);
	}

	@Nullable
	public String getConfirmationText()
	{
		return confirmationText;
	}

	/**
	 * Whether the tool can run on the selected file or directory (null for none). A tool with
	 * neither target kind nor file pattern needs a selection only if it handles one; otherwise the
	 * selection must be of the target kind (any existing one without a kind) and its name must
	 * match the file pattern.
	 */
	public boolean isApplicable(@Nullable final File selected)
	{
		if (targetKind == null && filePattern == null)
			return !handlesSelection || selected != null;
		if (selected == null)
			return false;

		final boolean kindMatches;
		if (targetKind == ToolTargetKind.FILE)
			kindMatches = selected.isFile();
		else if (targetKind == ToolTargetKind.DIR)
			kindMatches = selected.isDirectory();
		else
			kindMatches = selected.exists();
		return kindMatches && (filePattern == null || matchesPattern(selected.getName()));
	}

	/**
	 * Writes the tool into node, leaving out settings that have their default value.
	 */
	public void writeTo(@NotNull final ConfigSection node)
	{
		ConfigValues.setString(KEY_ID, id, node);
		ConfigValues.setString(KEY_NAME, name, node);
		ConfigValues.setString(KEY_COMMAND, command.getCommand(), node);
		ConfigValues.setString(KEY_ARGUMENTS, command.getArguments(), node);
		ConfigValues.setBoolean(KEY_ENABLED, enabled ? null : Boolean.FALSE, node);
		ConfigValues.setBoolean(KEY_HANDLES_SELECTION, handlesSelection ? Boolean.TRUE : null, node);
		ConfigValues.setString(KEY_FILE_PATTERN, filePattern, node);
		ConfigValues.setString(KEY_TARGET_KIND, targetKind != null ? targetKind.name().toLowerCase(Locale.ROOT) : null, node);
		ConfigValues.setBoolean(KEY_WAIT_FOR_EXIT, waitForExit ? Boolean.TRUE : null, node);
		ConfigValues.setBoolean(KEY_CONFIRM, confirm, node);
		ConfigValues.setString(KEY_CONFIRMATION_TEXT, confirmationText, node);
	}

	@Override
	public String toString()
	{
		return name + " (" + command + ")";
	}

	@Nullable
	private static Tool readFrom(@NotNull final ConfigSection node)
	{
		final String commandLine = ConfigValues.getString(KEY_COMMAND, null, node);
		if (commandLine == null || commandLine.isEmpty())
		{
			LOG.warn("Tool without command skipped: " + ConfigValues.getString(KEY_NAME, "", node));
			return null;
		}

		final String name = ConfigValues.getString(KEY_NAME, commandLine, node);
		final Tool tool = create(ConfigValues.getString(KEY_ID, null, node), name, commandLine, ConfigValues.getString(KEY_ARGUMENTS, "", node));
		tool.enabled = ConfigValues.getBoolean(KEY_ENABLED, Boolean.TRUE, node);
		tool.handlesSelection = ConfigValues.getBoolean(KEY_HANDLES_SELECTION, Boolean.FALSE, node);
		tool.filePattern = ConfigValues.getString(KEY_FILE_PATTERN, null, node);
		tool.targetKind = readTargetKind(ConfigValues.getString(KEY_TARGET_KIND, null, node));
		tool.waitForExit = ConfigValues.getBoolean(KEY_WAIT_FOR_EXIT, Boolean.FALSE, node);
		tool.confirm = ConfigValues.getBoolean(KEY_CONFIRM, null, node);
		tool.confirmationText = ConfigValues.getString(KEY_CONFIRMATION_TEXT, null, node);
		return tool;
	}

	// the pattern is a glob for the name, such as "*" or "*.{c,h}"
	private boolean matchesPattern(@NotNull final String fileName)
	{
		try
		{
			return FileSystems.getDefault().getPathMatcher("glob:" + filePattern).matches(Paths.get(fileName));
		} catch (final IllegalArgumentException e)
		{
			LOG.warn("Invalid file pattern '" + filePattern + "' of tool " + name);
			return false;
		}
	}

	@Nullable
	private static ToolTargetKind readTargetKind(@Nullable final String text)
	{
		if (text == null)
			return null;

		try
		{
			return ToolTargetKind.valueOf(text.trim().toUpperCase(Locale.ROOT));
		} catch (final IllegalArgumentException e)
		{
			LOG.warn("Unknown tool target kind '" + text + "' ignored");
			return null;
		}
	}
}
