/*
 * Resolves a variable name within a tool scope: a value set in the scope wins, a name of a
 * built-in tool variable maps to itself, and anything else yields null. convert applies the same
 * lookup to its argument cast to String.
 */
package norterex;

import java.util.Collection;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ToolNameResolver implements ValueConverter
{
	private final Map<String, String> values;
	private final Collection<ToolVariable> builtinVariables;
	final ToolScope scope;

	ToolNameResolver(final ToolScope scope)
	{
		this.scope = scope;
		values = scope.getVariableValues();
		builtinVariables = Tool.getVariables();
	}

	@Nullable
	public String resolve(@NotNull final String name)
	{
		final String value = values.get(name);
		if (value != null)
			return value;

		for (final ToolVariable variable : builtinVariables)
		{
			if (variable.getName().equals(name))
			{
				return name;
			}
		}

		return null;
	}

	@Override
	@Nullable
	public Object convert(@NotNull final Object name)
	{
		return resolve((String) name);
	}
}
