/*
 * Holds the user's tool list, read once from the "tools" section of its config file and written
 * back on each change. createDefaultTools builds the platform defaults; refreshTools merges them
 * in, skipping ids listed under "manuallyDeletedIds" and tools whose resolved command line is
 * already present. updateTools replaces the list and records the ids of tools it drops, so a later
 * refresh does not bring them back. Both run atomically on the config root. The static loadTools
 * and saveTools read and write the same section layout in other files.
 */
package norterex;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import com.miratra.sc.application.ApplicationInfo;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ToolRegistry extends AbstractConfigFile
{
	private static final Logger LOG = LoggerFactory.getLogger("sc.tools");
	public static final ToolVariable GIT_EXECUTABLE = new ToolVariable("git", "Git Executable");
	public static final ToolVariable GIT_INSTALL_DIR = new ToolVariable("gitDir", "Git Installation");
	public static final ToolVariable HG_EXECUTABLE = new ToolVariable("hg", "Hg Executable");
	public static final ToolVariable HG_INSTALL_DIR = new ToolVariable("hgDir", "Hg Installation");
	public static final ToolVariable NORTEREX_INSTALL_DIR = new ToolVariable("norteRexDir", "NorteRex Installation");
	private static final String GIT_BASH_PATH;
	private static final String GIT_BASH_CD_ARG;
	/**
	 * Section the list is written back to; tools below is the in-memory list read from it in the
	 * constructor.
	 */
	private final ConfigSection toolsConfig;
	private final List<Tool> tools;
	/**
	 * Scope whose variable values resolve commands when defaults are compared with existing tools.
	 */
	private ToolScope toolScope;

	static
	{
		// Both strings keep variable placeholders rather than concrete paths: the Git Bash path is
		// the gitDir placeholder, a backslash and git-bash.exe.
		GIT_BASH_PATH = ToolRegistry.GIT_INSTALL_DIR.toPlaceholder() + '\\' + "git-bash.exe";
		GIT_BASH_CD_ARG = "--cd=" + Tool.SELECTED_PATH.toPlaceholder();
	}

	public static ToolRegistry create(@NotNull final Path userCfgRoot, final ConfigStore store, @NotNull final Set<String> filenamePatterns)
	{
		return new ToolRegistry(userCfgRoot.resolve("tools.yml"), store, filenamePatterns);
	}

	@NotNull
	public static List<Tool> loadTools(@NotNull final Path file) throws IOException
	{
		// A file without a "tools" section is rejected instead of being read as an empty list.
		final ConfigSection section = ConfigFiles.load(file).getSection("tools");
		if (section == null)
		{
			throw new IOException("Unsupported file format.");
		}

		return section.readList(Tool.FACTORY);
	}

	public static void saveTools(@NotNull final List<Tool> tools, @NotNull final Path file)
	{
		final ConfigDocument doc = ConfigDocument.create();
		final ConfigSection section = doc.getOrCreateSection("tools");
		section.writeList(tools, (tool, node) -> tool.writeTo(node));

		ConfigFiles.save(doc, file);
	}

	/**
	 * Returns a new list: the default tool first, then the platform's explorer, terminal and shell
	 * tools, then patch, merge and git information tools.
	 */
	public static List<Tool> createDefaultTools(@NotNull final ApplicationInfo ctx)
	{
		final List<Tool> res = new ArrayList<>();

		res.add(Tool.createDefaultTool());

		if (PlatformUtil.isWindows())
		{
			// Windows
			res.add(Tool.create("openInExplorer", "Open in Explorer", "explorer.exe", "/e, " + Tool.SELECTED_PATH.toPlaceholder()).setHandlesSelection(true).setFilePattern("*").setTargetKind(ToolTargetKind.DIR));
			res.add(Tool.create("openInCmd", "Open in Terminal", "cmd.exe", "/c start pushd " + Tool.SELECTED_PATH.toPlaceholder()).setHandlesSelection(true).setFilePattern("*").setTargetKind(ToolTargetKind.DIR));
			res.add(Tool.create("revealInExplorer", "Reveal in Explorer", "explorer.exe", "/select, " + Tool.SELECTED_PATH.toPlaceholder()).setHandlesSelection(true).setFilePattern("*").setTargetKind(ToolTargetKind.BOTH));
		} else if (PlatformUtil.isMacOS())
		{
			// OSX
			res.add(Tool.create("revealInFinder", "Reveal in Finder", "/usr/bin/open", "--reveal " + Tool.SELECTED_PATH.toPlaceholder()).setWaitForExit(true).setFilePattern("*").setTargetKind(ToolTargetKind.BOTH));

			// uses the bundled open-terminal.sh if it exists, otherwise
			// opens the Terminal app through /usr/bin/open
			String openTerminal = null;
			final File exe = ctx.getAppDirectory();
			if (exe != null)
			{
				final File shFile = new File(exe, "Contents/Resources/open-terminal.sh");
				if (shFile.isFile())
					openTerminal = shFile.getAbsolutePath();
			}

			if (openTerminal != null)
				res.add(Tool.create("openInTerminalSh", "Open in Terminal", openTerminal, Tool.SELECTED_PATH.toPlaceholder()).setHandlesSelection(true).setFilePattern("*").setTargetKind(ToolTargetKind.DIR));
			else
				res.add(Tool.create("openInTerminal", "Open in Terminal", "/usr/bin/open", "-b com.apple.Terminal " + Tool.SELECTED_PATH.toPlaceholder()).setHandlesSelection(true).setFilePattern("*").setTargetKind(ToolTargetKind.DIR));
		} else if (PlatformUtil.isLinux())
		{
			// Linux
			if (!addFileTool("/usr/bin/dolphin", file -> Tool.create("revealInDolphin", "Reveal in Dolphin", file, "--select -- " + Tool.SELECTED_FILE.toPlaceholder()), ToolTargetKind.BOTH, res)
					&& !addFileTool("/usr/bin/nemo", file -> Tool.create("revealInNemo", "Reveal in Nemo", file, Tool.SELECTED_FILE.toPlaceholder()), ToolTargetKind.BOTH, res)
					&& !addFileTool("/usr/bin/dde-file-manager", file -> Tool.create("revealInDde", "Reveal in Deepin File Manager", file, "--show-item " + Tool.SELECTED_FILE.toPlaceholder()), ToolTargetKind.BOTH, res))
			{
				// Reached only when none of dolphin, nemo or dde-file-manager exists, so at most
				// one reveal tool is added, the first found in this order.
				addFileTool("/usr/bin/nautilus", file -> Tool.create("revealInNautilus", "Reveal in Nautilus", file, Tool.SELECTED_FILE.toPlaceholder()), ToolTargetKind.BOTH, res);
			}

			if (!addFileTool("/usr/bin/gnome-terminal", file -> Tool.create("openGnomeTerminal", "Open Terminal", file, "--working-directory " + Tool.SELECTED_PATH.toPlaceholder()), ToolTargetKind.DIR, res)
					&& !addFileTool("/usr/bin/mate-terminal", file -> Tool.create("openMateTerminal", "Open Terminal", file, "--working-directory " + Tool.SELECTED_PATH.toPlaceholder()), ToolTargetKind.DIR, res)
					&& !addFileTool("/usr/bin/xfce4-terminal", file -> Tool.create("openXfceTerminal", "Open Terminal", file, "--working-directory " + Tool.SELECTED_PATH.toPlaceholder()), ToolTargetKind.DIR, res)
					&& !addFileTool("/usr/bin/deepin-terminal", file -> Tool.create("openDeepingTerminal", "Open Terminal", file, "--working-directory " + Tool.SELECTED_PATH.toPlaceholder()), ToolTargetKind.DIR, res)
					&& !addFileTool("/usr/bin/io.elementary.terminal", file -> Tool.create("openElementaryTerminal", "Open Terminal", file, "--working-directory " + Tool.SELECTED_PATH.toPlaceholder()), ToolTargetKind.DIR, res))
			{
				// Same chain for terminals; konsole is tried only when none of the five before it
				// exists.
				addFileTool("/usr/bin/konsole", file -> Tool.create("openKonsole", "Open Konsole", file, "--workdir " + Tool.SELECTED_PATH.toPlaceholder()), ToolTargetKind.DIR, res);
			}
		}

		if (PlatformUtil.isWindows())
		{
			res.add(Tool.create("openGitShell", "Open Git-Shell", GIT_BASH_PATH, GIT_BASH_CD_ARG).setWaitForExit(false).setHandlesSelection(true).setFilePattern("*").setTargetKind(ToolTargetKind.DIR));
		}
		if (PlatformUtil.isWindows())
		{
			// These two act on single files rather than directories and do not handle a selection.
			res.add(Tool.create("setExecutable", "Set Executable Flag", "${git}", "update-index --chmod=+x -- " + Tool.SELECTED_PATH.toPlaceholder()).setWaitForExit(true).setHandlesSelection(false).setFilePattern("*").setTargetKind(ToolTargetKind.FILE));
			res.add(Tool.create("unsetExecutable", "Unset Executable Flag", "${git}", "update-index --chmod=-x -- " + Tool.SELECTED_PATH.toPlaceholder()).setWaitForExit(true).setHandlesSelection(false).setFilePattern("*").setTargetKind(ToolTargetKind.FILE));
		}

		String libDir;
		// Folder of the bundled scripts relative to the install directory; on Linux, for example,
		// the patch script becomes the norteRexDir placeholder followed by "/lib/format-patch.sh".
		if (PlatformUtil.isWindows())
			libDir = "\\lib\\";
		else if (PlatformUtil.isMacOS())
			libDir = "/Contents/Resources/";
		else
			libDir = "/lib/";

		final String formatPatchPath = libDir + "format-patch.sh";
		// On Windows the script runs through bash.exe from the Git installation, its quoted path
		// followed by repository directory, branch and commit; elsewhere the script itself is the
		// executable.
		if (PlatformUtil.isWindows())
			res.add(Tool.create("formatPatchWin", "Format Patch", ToolRegistry.GIT_INSTALL_DIR.toPlaceholder() + "\\bin\\bash.exe", '\"' + ToolRegistry.NORTEREX_INSTALL_DIR.toPlaceholder() + formatPatchPath + "\" " + Tool.REPOSITORY_DIR.toPlaceholder() + " " + Tool.BRANCH.toPlaceholder() + " " + Tool.COMMIT.toPlaceholder()).setWaitForExit(true));
		else
			res.add(Tool.create("formatPatch", "Format Patch", ToolRegistry.NORTEREX_INSTALL_DIR.toPlaceholder() + formatPatchPath, Tool.REPOSITORY_DIR.toPlaceholder() + " " + Tool.BRANCH.toPlaceholder() + " " + Tool.COMMIT.toPlaceholder()).setWaitForExit(true));

		res.add(Tool.create("applyPatch", "Apply Patch", "${git}", "apply " + Tool.PATCH_FILE.toPlaceholder()).setWaitForExit(true));
		res.add(Tool.create("verifyDatabase", "Verify Database", "${git}", "fsck --full --no-progress").setWaitForExit(true));

		final String ffMergePath = libDir + "ff-merge.sh";
		// Same split for the fast-forward script, which also asks for confirmation naming the
		// branch.
		if (PlatformUtil.isWindows())
			res.add(Tool.create("fastForwardMergeWin", "Fast-Forward Merge", ToolRegistry.GIT_INSTALL_DIR.toPlaceholder() + "\\bin\\bash.exe", '\"' + ToolRegistry.NORTEREX_INSTALL_DIR.toPlaceholder() + ffMergePath + "\" " + Tool.BRANCH.toPlaceholder()).setWaitForExit(true).setConfirm(Boolean.TRUE).setConfirmationText("Do you want to fast forward '" + Tool.BRANCH.toPlaceholder() + "' to its tracking branch?"));
		else
			res.add(Tool.create("fastForwardMerge", "Fast-Forward Merge", ToolRegistry.NORTEREX_INSTALL_DIR.toPlaceholder() + ffMergePath, Tool.BRANCH.toPlaceholder()).setWaitForExit(true).setConfirm(Boolean.TRUE).setConfirmationText("Do you want to fast forward '" + Tool.BRANCH.toPlaceholder() + "' to its tracking branch?"));

		res.add(Tool.create("gitVersion", "Git Version", "${git}", "--version").setWaitForExit(true));
		res.add(Tool.create("gitLfsVersion", "Git-LFS Version", "${git}", "lfs --version").setWaitForExit(true));
		res.add(Tool.create("gitConfigList", "Git Config", "${git}", "config --list --show-origin").setWaitForExit(true));
		return res;
	}

	@NotNull
	public static List<Tool> filterTools(@NotNull final List<Tool> tools, @NotNull final List<Tool> dest, final ToolScope scope)
	{
		// Appends to dest each tool whose resolved command line dest lacks and returns the ones
		// appended; no id is excluded.
		return filterToolsExcluding(tools, dest, scope, Collections.emptySet());
	}

	private ToolRegistry(final Path backingFile, final ConfigStore store, final Set<String> filenamePatterns)
	{
		super(backingFile, store, filenamePatterns);

		// The section is created when absent, so a missing file gives an empty list; the
		// "defaultsVersion" key is dropped on every load.
		toolsConfig = configRoot.getOrCreateSection("tools");
		tools = toolsConfig.readList(Tool.FACTORY);
		configRoot.removeKey("defaultsVersion");
		toolScope = ToolScope.DEFAULT;
	}

	public void setToolScope(final ToolScope scope)
	{
		this.toolScope = scope;
	}

	public List<Tool> getTools()
	{
		// Read-only view; changes go through updateTools so the file and the deletion record stay
		// in step.
		return Collections.unmodifiableList(tools);
	}

	public void updateTools(List<Tool> newTools)
	{
		((LockableConfigNode) configRoot).runAtomically(() -> {
			// ids of tools that are removed by this update are remembered so that
			// the defaults do not bring them back
			final Set<String> manuallyDeletedIds = ConfigValues.getStringSet("manuallyDeletedIds", new LinkedHashSet<>(), configRoot);
			// Example: old ids {a,b,c}, new ids {a,c,d}: b ends up in manuallyDeletedIds and a, c
			// and d are taken out of it, so adding a tool back clears its record. Tools without an
			// id are never recorded.
			final Set<String> notYetDeletedIds = new LinkedHashSet<>();
			tools.forEach(t -> {
				final String id = t.getId();
				if (id != null)
					notYetDeletedIds.add(id);
			});
			newTools.forEach(t -> {
				final String id = t.getId();
				if (id != null)
				{
					notYetDeletedIds.remove(id);
					manuallyDeletedIds.remove(id);
				}
			});
			manuallyDeletedIds.addAll(notYetDeletedIds);
			// The list is replaced before writing, so the section is written from the new content.
			CollectionUtils.setContent(tools, newTools);

			toolsConfig.writeList(tools, (tool, node) -> tool.writeTo(node));
			ConfigValues.setStringSet("manuallyDeletedIds", manuallyDeletedIds, configRoot);
			return null;
		});
	}

	@NotNull
	public ToolScope getToolScope()
	{
		return toolScope;
	}

	@Nullable
	public Tool findTool(final String name, final boolean silent)
	{
		// The name is normalized first; the first enabled match in list order wins, and null means
		// none matched.
		final String simpleName = ToolNames.normalize(name);
		for (final Tool tool : tools)
			if (tool.isEnabled() && tool.matches(simpleName, silent))
				return tool;

		return null;
	}

	public void refreshTools(@NotNull final ApplicationInfo ctx)
	{
		((LockableConfigNode) configRoot).runAtomically(() -> {
			final Set<String> manuallyDeletedIds = ConfigValues.getStringSet("manuallyDeletedIds", new HashSet<>(), configRoot);
			// Defaults are appended straight to tools; existing tools without an id may also take
			// a matching default's id. The section is rewritten only when at least one tool was
			// added.
			final List<Tool> updated = filterToolsExcluding(createDefaultTools(ctx), tools, toolScope, manuallyDeletedIds);
			if (updated.size() > 0)
				toolsConfig.writeList(tools, (tool, node) -> tool.writeTo(node));
			return null;
		});
	}

	@NotNull
	private static List<Tool> filterToolsExcluding(@NotNull final List<Tool> tools, @NotNull final List<Tool> dest, final ToolScope scope, final Set<String> ids)
	{
		// Commands are resolved through the scope so that placeholders compare by their resolved
		// values.
		final ValueConverter context = new ToolNameResolver(scope);
		final List<Tool> res = new ArrayList<>(tools.size());
		for (final Tool t : tools)
			if (!ids.contains(t.getId()) && addUniqueTool(t, context, dest))
				res.add(t);

		return res;
	}

	// adds the tool unless dest already has one with the same command line;
	// such an existing tool without id takes over the id of the new one
	private static boolean addUniqueTool(final Tool tool, final ValueConverter context, @NotNull final List<Tool> dest)
	{
		final String[] toolArgv;
		try
		{
			// A tool whose own command cannot be resolved is logged and not added.
			toolArgv = tool.getCommand().toArgv(context);
		} catch (final IOException e)
		{
			LOG.warn("Failed to add tool " + tool);
			return false;
		}

		for (final Tool t : dest)
		{
			final String[] argv;
			try
			{
				// Existing tools whose commands fail to resolve take no part in the comparison.
				argv = t.getCommand().toArgv(context);
			} catch (final IOException e)
			{
				continue;
			}

			// Arrays are compared element by element, so the same executable with other arguments
			// counts as a different tool.
			if (!Arrays.equals(toolArgv, argv))
				continue;

			final String id = tool.getId();
			if (id != null)
			{
				// An existing id is never overwritten; only an id-less match takes the new tool's
				// id.
				if (t.getId() == null)
					t.setId(id);
			}

			return false;
		}

		// New tools go to the end, keeping the order of the existing list.
		dest.add(tool);
		return true;
	}

	/**
	 * Adds the tool only if the path names an existing file; the boolean lets callers chain
	 * alternatives and stop at the first one found.
	 */
	private static boolean addFileTool(final String path, final PanelFactory<String, Tool> callback, final ToolTargetKind mode, final List<Tool> res)
	{
		final File file = new File(path);
		if (!file.isFile())
			return false;

		final Tool tool = callback.createObject(path);
		tool.setHandlesSelection(true).setFilePattern("*").setTargetKind(mode);
		res.add(tool);
		return true;
	}
}
