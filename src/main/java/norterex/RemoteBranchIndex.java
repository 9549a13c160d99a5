package norterex;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The remotes of a repository that have remote-tracking branches, in the order of its
 * configuration.
 */
public final class RemoteBranchIndex {
	@NotNull
	private final List<RemoteBranchName> remotes;

	private RemoteBranchIndex(@NotNull List<RemoteBranchName> remotes) {
		this.remotes = Collections.unmodifiableList(remotes);
	}

	@NotNull
	public static RemoteBranchIndex of(@NotNull ViewContext context, @NotNull List<RemoteRepository> remotes) {
		final List<RemoteBranchName> withBranches = new ArrayList<>();
		try {
			for (RemoteRepository remote : remotes) {
				if (!context.getRepository().getRefDatabase().getRefsByPrefix(Ref.REMOTES + remote.getName() + "/").isEmpty()) {
					withBranches.add(remote);
				}
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return new RemoteBranchIndex(withBranches);
	}

	/**
	 * The first remote with remote-tracking branches, null if there is none.
	 */
	@Nullable
	public RemoteBranchName first() {
		return remotes.isEmpty() ? null : remotes.get(0);
	}

	@NotNull
	public List<RemoteBranchName> all() {
		return remotes;
	}
}
