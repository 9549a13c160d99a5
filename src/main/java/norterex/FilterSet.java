package norterex;

import java.util.Set;

import org.jetbrains.annotations.Nullable;

/**
 * Which commits the Log shows: all, or only the lines of the given commits (the selected refs').
 */
final class FilterSet {
	@Nullable
	private final Set shallows;

	FilterSet(@Nullable Set shallows) {
		this.shallows = shallows;
	}

	/**
	 * The commits whose lines are shown; null shows all.
	 */
	@Nullable
	Set getShallows() {
		return shallows;
	}
}
