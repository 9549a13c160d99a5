package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A remote that is fetched from and pushed to.
 */
public interface RemoteTarget {
	@NotNull
	String getName();
}
