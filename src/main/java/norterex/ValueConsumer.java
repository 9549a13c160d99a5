package norterex;

import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

/**
 * Takes a value handed to it, for example the menu a {@link MenuFactory} fill callback gets.
 */
@FunctionalInterface
public interface ValueConsumer extends Consumer<Object>
{
	void consume(@NotNull Object value);

	@Override
	default void accept(final Object value)
	{
		consume(value);
	}
}
