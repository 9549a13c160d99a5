package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * An external tool's command line: the executable and its argument string, in which double quotes
 * group words and <code>${name}</code> names a variable.
 */
public final class ToolCommand
{
	private final String command;
	private final String arguments;

	public ToolCommand(@NotNull final String command, @NotNull final String arguments)
	{
		this.command = command;
		this.arguments = arguments;
	}

	@NotNull
	public String getCommand()
	{
		return command;
	}

	@NotNull
	public String getArguments()
	{
		return arguments;
	}

	/**
	 * The executable followed by the argument words, with each variable replaced by what resolver
	 * gives for its name; a variable it gives null for is left as written. The arguments are split
	 * before variables are replaced, so a value with spaces stays one word.
	 *
	 * @throws IOException for an unclosed double quote or an unclosed <code>${</code>
	 */
	@NotNull
	public String[] toArgv(@NotNull final ValueConverter resolver) throws IOException
	{
		final List<String> argv = new ArrayList<>();
		argv.add(resolve(command, resolver));
		for (final String word : splitWords(arguments))
			argv.add(resolve(word, resolver));
		return argv.toArray(new String[0]);
	}

	@Override
	public String toString()
	{
		return arguments.isEmpty() ? command : command + " " + arguments;
	}

	@NotNull
	private static List<String> splitWords(@NotNull final String text) throws IOException
	{
		final List<String> words = new ArrayList<>();
		final StringBuilder word = new StringBuilder();
		boolean inWord = false;
		boolean quoted = false;
		for (int i = 0; i < text.length(); i++)
		{
			final char c = text.charAt(i);
			if (c == '"')
			{
				quoted = !quoted;
				inWord = true;
			} else if (!quoted && Character.isWhitespace(c))
			{
				if (inWord)
				{
					words.add(word.toString());
					word.setLength(0);
					inWord = false;
				}
			} else
			{
				word.append(c);
				inWord = true;
			}
		}
		if (quoted)
			throw new IOException("Unclosed quote in arguments: " + text);
		if (inWord)
			words.add(word.toString());
		return words;
	}

	/**
	 * The text with each variable replaced as in {@link #toArgv}, for example a confirmation text.
	 */
	@NotNull
	public static String resolve(@NotNull final String text, @NotNull final ValueConverter resolver) throws IOException
	{
		final StringBuilder sb = new StringBuilder(text.length());
		int pos = 0;
		while (true)
		{
			final int start = text.indexOf("${", pos);
			if (start < 0)
				break;

			final int end = text.indexOf('}', start + 2);
			if (end < 0)
				throw new IOException("Unclosed variable in: " + text);

			sb.append(text, pos, start);
			final Object value = resolver.convert(text.substring(start + 2, end));
			sb.append(value != null ? value.toString() : text.substring(start, end + 1));
			pos = end + 1;
		}
		sb.append(text, pos, text.length());
		return sb.toString();
	}
}
