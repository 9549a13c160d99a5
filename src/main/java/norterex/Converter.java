package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Turns one value into another; a null result means the value is dropped.
 */
public interface Converter<S, T> {

	@Nullable
	T convert(S source);
}
