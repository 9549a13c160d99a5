package norterex;

import java.io.File;
import java.net.URISyntaxException;
import java.security.CodeSource;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The values that tool variables (such as the Git executable) have where the tools are used;
 * {@link #DEFAULT} knows none, so such variables stay as they are written.
 */
public final class ToolScope
{
	public static final ToolScope DEFAULT = new ToolScope(Collections.emptyMap());

	private final Map<String, String> variableValues;

	public ToolScope(@NotNull final Map<String, String> variableValues)
	{
		this.variableValues = Collections.unmodifiableMap(new LinkedHashMap<>(variableValues));
	}

	/**
	 * The scope of this machine: the Git executable found on the PATH (and its installation
	 * directory) and the NorteRex directory, which holds lib/ with the scripts the default tools
	 * call.
	 *
	 * @param appDirectory the directory the program's jar lies in; null when it runs from classes,
	 *                     where src/main/dist of the project stands in for it
	 */
	@NotNull
	public static ToolScope create(@Nullable final File appDirectory)
	{
		final Map<String, String> values = new LinkedHashMap<>();
		final File git = findOnPath(PlatformUtil.isWindows() ? "git.exe" : "git");
		if (git != null)
		{
			values.put(ToolRegistry.GIT_EXECUTABLE.getName(), git.getPath());
			// <dir>/bin/git (or <dir>\cmd\git.exe)
			final File installDir = git.getParentFile().getParentFile();
			if (installDir != null)
				values.put(ToolRegistry.GIT_INSTALL_DIR.getName(), installDir.getPath());
		}
		final File norteRexDir = appDirectory != null ? appDirectory : findDistDirectory();
		if (norteRexDir != null)
			values.put(ToolRegistry.NORTEREX_INSTALL_DIR.getName(), norteRexDir.getPath());
		return new ToolScope(values);
	}

	/**
	 * Variable name to value, read-only.
	 */
	@NotNull
	public Map<String, String> getVariableValues()
	{
		return variableValues;
	}

	@Nullable
	private static File findOnPath(@NotNull final String name)
	{
		final String path = System.getenv("PATH");
		if (path == null)
			return null;

		for (final String dir : path.split(File.pathSeparator))
		{
			final File file = new File(dir, name);
			if (!dir.isEmpty() && file.isFile() && file.canExecute())
				return file.getAbsoluteFile();
		}
		return null;
	}

	/**
	 * For a run from target/classes: the project's src/main/dist, laid out like the installation.
	 */
	@Nullable
	private static File findDistDirectory()
	{
		final CodeSource source = ToolScope.class.getProtectionDomain().getCodeSource();
		if (source == null)
			return null;

		final File classes;
		try
		{
			classes = new File(source.getLocation().toURI());
		} catch (final URISyntaxException | IllegalArgumentException e)
		{
			return null;
		}
		final File target = classes.getParentFile();
		if (!classes.isDirectory() || target == null || target.getParentFile() == null)
			return null;

		final File dist = new File(target.getParentFile(), "src/main/dist");
		return dist.isDirectory() ? dist : null;
	}
}
