package norterex;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.eclipse.jgit.lib.Config;
import org.eclipse.jgit.lib.ConfigConstants;
import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.transport.RemoteConfig;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A repository's configuration of remotes and branch upstreams, with the refs it was read with,
 * as the commit net needs them.
 */
public final class RepositoryConfig {
	private static final String ORIGIN = Constants.DEFAULT_REMOTE_NAME;

	@NotNull
	private final Config config;
	@NotNull
	private final Set<Ref> refs;

	private RepositoryConfig(@NotNull Config config, @NotNull Set<Ref> refs) {
		this.config = config;
		this.refs = refs;
	}

	/**
	 * No remotes, no branches.
	 */
	@NotNull
	public static RepositoryConfig empty() {
		return new RepositoryConfig(new Config(), Collections.emptySet());
	}

	/**
	 * The repository's configuration as it is now, with these refs.
	 */
	@NotNull
	public static RepositoryConfig read(@NotNull Repository repository, @NotNull RefSnapshot refs) {
		return new RepositoryConfig(repository.getConfig(), refs.getRefs());
	}

	/**
	 * The configuration of the remote, null if no such remote is configured.
	 */
	@Nullable
	public RemoteConfig getRemoteConfig(@NotNull RemoteRepository remote) {
		if (!config.getSubsections(ConfigConstants.CONFIG_REMOTE_SECTION).contains(remote.getName())) {
			return null;
		}
		try {
			return new RemoteConfig(config, remote.getName());
		} catch (URISyntaxException e) {
			return null;
		}
	}

	/**
	 * The configuration of the local branch, null if it has no upstream configured.
	 */
	@Nullable
	public BranchConfig getBranchConfig(@NotNull Ref branch) {
		final String tracking = new org.eclipse.jgit.lib.BranchConfig(config, branch.getName()).getTrackingBranch();
		return tracking != null ? new BranchConfig(Ref.of(tracking)) : null;
	}

	/**
	 * The existing remote-tracking branch of the same name as the local branch: on the given
	 * remote, or else on origin, or else on the first remote having one; with that remote.
	 * Null if there is none.
	 *
	 * @param includeMirrors whether branches of mirror remotes count
	 */
	@Nullable
	public Pair<Ref, RemoteRepository> findUpstream(@NotNull Ref branch, @Nullable RemoteRepository remote, boolean includeMirrors) {
		final Pair<List<Ref>, RemoteRepository> candidates = findUpstreamCandidates(branch, remote, includeMirrors, false);
		if (candidates == null) {
			return null;
		}
		final Ref first = candidates.getFirst().get(0);
		return new Pair<>(first, first.getRemote());
	}

	/**
	 * The existing remote-tracking branches of the same name as the local branch, the given remote's
	 * (or else origin's) first; with that remote. Null if there are none.
	 *
	 * @param includeMirrors whether branches of mirror remotes count
	 * @param includeHead    whether a remote's HEAD counts (for a local branch named HEAD)
	 */
	@Nullable
	public Pair<List<Ref>, RemoteRepository> findUpstreamCandidates(@NotNull Ref branch, @Nullable RemoteRepository remote,
			boolean includeMirrors, boolean includeHead) {
		final RemoteRepository preferred = remote != null ? remote : new RemoteRepository(ORIGIN);
		final List<Ref> result = new ArrayList<>();
		for (Ref ref : refs) {
			if (!ref.isRemoteBranch(includeHead) || !ref.getName().endsWith("/" + branch.getName())) {
				continue;
			}
			final RemoteRepository refRemote = ref.getRemotePart();
			if (refRemote == null || !ref.getName().equals(refRemote.getName() + "/" + branch.getName())) {
				continue;
			}
			if (!includeMirrors) {
				final RemoteConfig remoteConfig = getRemoteConfig(refRemote);
				if (remoteConfig != null && remoteConfig.isMirror()) {
					continue;
				}
			}
			if (refRemote.equals(preferred)) {
				result.add(0, ref);
			} else {
				result.add(ref);
			}
		}
		return result.isEmpty() ? null : new Pair<>(result, result.get(0).getRemote());
	}
}
