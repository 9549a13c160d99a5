package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A variable an external tool's command line may name as <code>${name}</code>, replaced by its
 * value when the tool runs.
 */
public final class ToolVariable
{
	private final String name;
	private final String displayName;

	public ToolVariable(@NotNull final String name, @NotNull final String displayName)
	{
		this.name = name;
		this.displayName = displayName;
	}

	@NotNull
	public String getName()
	{
		return name;
	}

	@NotNull
	public String getDisplayName()
	{
		return displayName;
	}

	/**
	 * The form the variable takes inside a command line: <code>${name}</code>.
	 */
	@NotNull
	public String toPlaceholder()
	{
		return "${" + name + "}";
	}

	@Override
	public String toString()
	{
		return toPlaceholder();
	}
}
