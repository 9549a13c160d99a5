package norterex;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MenuItem;
import org.jetbrains.annotations.NotNull;

/**
 * Menu items that share one set of access keys: {@link #update()} gives each item without a
 * mnemonic the first letter or digit of its title that no other item of the group uses yet.
 */
public final class ButtonGroup
{
	private final List<MenuItem> items = new ArrayList<>();

	private ButtonGroup()
	{
	}

	@NotNull
	public static ButtonGroup create()
	{
		return new ButtonGroup();
	}

	public void add(@NotNull final MenuItem item)
	{
		items.add(item);
	}

	public void update()
	{
		final Set<Character> used = new HashSet<>();
		final List<MenuItem> without = new ArrayList<>();
		for (final MenuItem item : items)
		{
			if (item.isDisposed() || (item.getStyle() & SWT.SEPARATOR) != 0)
				continue;

			final int index = mnemonicIndex(item.getText());
			if (index >= 0)
				used.add(Character.toLowerCase(item.getText().charAt(index)));
			else
				without.add(item);
		}

		for (final MenuItem item : without)
		{
			final String text = item.getText();
			// the shortcut's text follows a tab and is no candidate
			final int end = text.indexOf('\t') >= 0 ? text.indexOf('\t') : text.length();
			for (int i = 0; i < end; i++)
			{
				final char c = text.charAt(i);
				if (c == '&')
				{
					i++;
					continue;
				}
				if (Character.isLetterOrDigit(c) && used.add(Character.toLowerCase(c)))
				{
					item.setText(text.substring(0, i) + '&' + text.substring(i));
					break;
				}
			}
		}
	}

	// the index of the character after a single '&', -1 if there is none ("&&" is a literal '&')
	private static int mnemonicIndex(@NotNull final String text)
	{
		for (int i = 0; i + 1 < text.length(); i++)
		{
			if (text.charAt(i) == '&')
			{
				if (text.charAt(i + 1) != '&')
					return i + 1;
				i++;
			}
		}
		return -1;
	}
}
