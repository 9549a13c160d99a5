package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Decides whether finishing a release or hotfix overwrites a tag that exists already.
 */
public interface TagOverwritePolicy {
	/**
	 * @return true to overwrite the tag, false to keep it, null if it can't be decided
	 */
	@Nullable
	Boolean shallOverwriteTag(@NotNull Ref tag);
}
