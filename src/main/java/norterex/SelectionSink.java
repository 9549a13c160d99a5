package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Where a details panel's "select commit" goes: the log selects the commit and may then update the
 * panel's header label.
 */
public interface SelectionSink {
	void update(@Nullable String commitId, @NotNull LabelUpdate labelUpdate);
}
