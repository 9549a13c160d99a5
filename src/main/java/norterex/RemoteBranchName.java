package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Names a remote by the part its remote-tracking branches have after refs/remotes/.
 */
public interface RemoteBranchName {
	@NotNull
	String getName();
}
