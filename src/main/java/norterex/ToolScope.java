package norterex;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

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
	 * Variable name to value, read-only.
	 */
	@NotNull
	public Map<String, String> getVariableValues()
	{
		return variableValues;
	}
}
