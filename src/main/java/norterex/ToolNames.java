package norterex;

import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The form of a tool's name used to find it: without mnemonic markers ('&amp;'), trimmed, inner
 * whitespace as single spaces, lower case.
 */
public final class ToolNames
{
	private ToolNames()
	{
	}

	/**
	 * "&amp;Git  Version " gives "git version"; "&amp;&amp;" stands for a literal '&amp;'; null gives "".
	 */
	@NotNull
	public static String normalize(@Nullable final String name)
	{
		if (name == null)
			return "";

		final StringBuilder sb = new StringBuilder(name.length());
		for (int i = 0; i < name.length(); i++)
		{
			final char c = name.charAt(i);
			if (c == '&')
			{
				if (i + 1 < name.length() && name.charAt(i + 1) == '&')
				{
					sb.append('&');
					i++;
				}
				continue;
			}
			sb.append(c);
		}
		return Strings.normalize(sb.toString()).toLowerCase(Locale.ROOT);
	}
}
