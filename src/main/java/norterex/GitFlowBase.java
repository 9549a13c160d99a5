package norterex;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.jgit.lib.BranchConfig;
import org.eclipse.jgit.lib.StoredConfig;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The Git-Flow operations (git-flow's init, feature, release, hotfix and support commands) on a
 * repository, with the steps they share: syncing branches with their remotes, recording the base
 * a Git-Flow branch started from, finding branches and tags.
 */
abstract class GitFlowBase {
	protected static final Logger LOG = LoggerFactory.getLogger("norterex.gitflow");

	/**
	 * What is recorded about a Git-Flow branch lives in [gitflow "branch.NAME"], beside the
	 * "base" git-flow writes there.
	 */
	private static final String SECTION = "gitflow";
	private static final String BASE = "base";
	private static final String BASE_COMMIT = "basecommit";
	private static final String HEAD = "head";
	private static final String UPSTREAM_HEAD = "upstreamhead";

	@NotNull
	private final GitFlowConfig config;
	@NotNull
	private final BranchOperations operations;

	protected GitFlowBase(@NotNull GitFlowConfig config, @NotNull BranchOperations operations) {
		this.config = config;
		this.operations = operations;
	}

	public abstract void initBranches(@NotNull MessageSink sink) throws StreamException;

	protected abstract Ref startFeature(@NotNull String name, @Nullable Ref base, @NotNull SyncOptions syncOptions, @NotNull OperationMonitor monitor,
	                                    @NotNull MessageSink sink) throws StreamException;

	protected abstract void finishFeature(@NotNull Ref feature, @Nullable String message, @NotNull FinishMode mode, boolean deleteBranches, boolean updateRemote,
	                                      @NotNull SyncOptions syncOptions, @NotNull OperationMonitor monitor, @NotNull MessageSink sink) throws StreamException;

	protected abstract void rebaseFeature(@NotNull Ref feat, boolean doSync, boolean rebase, @NotNull SyncOptions syncOptions, DivergenceHandler handler,
	                                      @Nullable ConflictPolicy policy, @NotNull OperationMonitor monitor, @NotNull MessageSink sink,
	                                      @Nullable DialogHost dialogHost) throws StreamException;

	protected abstract Ref startRelease(@NotNull String name, @Nullable Ref base, boolean registerForSync, @NotNull SyncOptions syncOptions,
	                                    @NotNull OperationMonitor monitor, @NotNull MessageSink sink) throws StreamException;

	protected abstract void finishRelease(@NotNull Ref release, boolean doSync, boolean createTag, @Nullable Ref tag, boolean deleteBranches, boolean push,
	                                      @Nullable String message, @NotNull SyncOptions syncOptions, @NotNull TagOverwritePolicy policy,
	                                      @NotNull OperationMonitor monitor, @NotNull MessageSink sink) throws StreamException;

	protected abstract Ref startHotfix(@NotNull String name, @Nullable Ref base, boolean doSync, @NotNull SyncOptions syncOptions,
	                                   @NotNull OperationMonitor monitor, @NotNull MessageSink sink) throws StreamException;

	protected abstract void finishHotfix(@NotNull Ref hotfix, boolean doSync, boolean createTag, @Nullable Ref tag, boolean deleteBranches, boolean push,
	                                     boolean mergeToDevelop, @Nullable String message, @NotNull SyncOptions syncOptions,
	                                     @NotNull TagOverwritePolicy tagOverwritePolicy, @NotNull OperationMonitor monitor, @NotNull MessageSink sink)
			throws StreamException;

	protected abstract Ref startSupport(@NotNull String name, @Nullable ShaNames base, boolean doSync, @NotNull OperationMonitor monitor,
	                                    @NotNull MessageSink sink) throws StreamException;

	/**
	 * The tag a hotfix branch is finished with: the tag prefix and the name after the hotfix
	 * prefix; null for a branch without that prefix.
	 */
	@Nullable
	protected static Ref findHotfixTagFor(@NotNull Ref hotfix, @NotNull GitFlowConfig config) {
		return tagFor(hotfix, config.getHotfixPrefix(), config);
	}

	/**
	 * Like {@link #findHotfixTagFor}, for a release branch.
	 */
	@Nullable
	protected static Ref findReleaseTagFor(@NotNull Ref release, @NotNull GitFlowConfig config) {
		return tagFor(release, config.getReleasePrefix(), config);
	}

	@Nullable
	private static Ref tagFor(@NotNull Ref branch, @NotNull String prefix, @NotNull GitFlowConfig config) {
		final String name = branch.getName();
		return name.startsWith(prefix) && name.length() > prefix.length() ? Ref.tag(config.getTagPrefix() + name.substring(prefix.length())) : null;
	}

	/**
	 * The repository's branches and tags, read now.
	 */
	@NotNull
	protected RefSnapshot getRefSnapshot() {
		return RefSnapshot.read(operations.getContext().getRepository());
	}

	protected boolean refExists(@NotNull Ref ref) {
		try {
			return operations.getContext().getRepository().exactRef(ref.getFullName()) != null;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * Fetches the branch's remote; nothing without a remote.
	 */
	protected void syncRemoteBranch(@NotNull Ref branch, @Nullable RemoteTarget target, @NotNull MessageSink sink) throws StreamException {
		if (target == null) {
			return;
		}
		if (operations.fetch(target, sink, ProgressOptions.NONE)) {
			throw new StreamException("Fetching '" + branch.getName() + "' from '" + target.getName() + "' has failed.");
		}
	}

	/**
	 * Like {@link #syncRemoteBranch(Ref, RemoteTarget, MessageSink)} with the remote of that
	 * name, if the repository has it.
	 */
	protected void syncRemoteBranch(@NotNull Ref branch, @NotNull String remoteName, @NotNull MessageSink sink) throws StreamException {
		final RemoteRepository remote = new RemoteRepository(remoteName);
		syncRemoteBranch(branch, operations.getRemotes().contains(remote) ? remote : null, sink);
	}

	/**
	 * Makes sure the local branch is not behind its remote counterpart: a branch that is equal or
	 * ahead (or has no counterpart) is fine; one that is behind is fast-forwarded when asked to or
	 * by the options, else the operation stops; one that has diverged stops it.
	 */
	protected void prepareBranch(@NotNull Ref branch, boolean fastForward, @NotNull SyncOptions syncOptions, @NotNull MessageSink sink) throws StreamException {
		final Ref remote = findRemoteBranchOf(branch);
		if (remote == null || !refExists(branch)) {
			return;
		}
		final ViewContext context = operations.getContext();
		final ShaSource local = context.resolveSha(branch);
		final ShaSource theirs = context.resolveSha(remote);
		if (local.equals(theirs)) {
			return;
		}
		if (contains(local, theirs, context)) {
			sink.report("Branch '" + branch.getName() + "' is ahead of '" + remote.getName() + "'.");
			return;
		}
		if (contains(theirs, local, context)) {
			if (!fastForward && syncOptions != SyncOptions.FAST_FORWARD) {
				throw new StreamException("Branch '" + branch.getName() + "' is behind '" + remote.getName() + "' and may be fast-forwarded.",
				                          "Update the branch from '" + remote.getName() + "' first.");
			}
			if (branch.equals(context.getCurrentBranch())) {
				operations.merge(remote, true, true, false, null, sink);
			} else {
				operations.updateRef(branch, theirs, null, sink);
			}
			return;
		}
		throw new StreamException("Branches '" + branch.getName() + "' and '" + remote.getName() + "' have diverged.", "Merge them first.");
	}

	/**
	 * Checks the branch out, keeping local changes; nothing if it is the current branch already
	 * and was not just created.
	 */
	protected void checkout(@NotNull Ref branch, boolean created, @NotNull OperationMonitor monitor, @NotNull MessageSink sink) throws StreamException {
		if (!created && branch.equals(operations.getContext().getCurrentBranch())) {
			return;
		}
		operations.checkout(branch, null, false, true, monitor, sink, ProgressOptions.NONE);
	}

	/**
	 * Records the base the Git-Flow branch started from (null forgets it).
	 *
	 * @param recordBaseCommit whether the commit the base is at now is recorded too, for a later
	 *                         rebase of the branch (see {@link #findRecordedBase})
	 */
	protected void recordBase(@NotNull Ref branch, @Nullable Ref base, boolean recordBaseCommit) throws StreamException {
		final StoredConfig config = operations.getContext().getConfig();
		final String subsection = subsection(branch);
		if (base != null) {
			config.setString(SECTION, subsection, BASE, base.getName());
		} else {
			config.unset(SECTION, subsection, BASE);
		}
		if (base != null && recordBaseCommit) {
			config.setString(SECTION, subsection, BASE_COMMIT, operations.getContext().resolveSha(base).getSha());
		} else {
			config.unset(SECTION, subsection, BASE_COMMIT);
		}
		save(config);
	}

	/**
	 * The base the branch was recorded with and the commit the base was at then; null if either
	 * is not recorded.
	 */
	@Nullable
	protected BranchPair findRecordedBase(@NotNull Ref branch) {
		final StoredConfig config = operations.getContext().getConfig();
		final String base = config.getString(SECTION, subsection(branch), BASE);
		final String commit = config.getString(SECTION, subsection(branch), BASE_COMMIT);
		return base != null && commit != null ? new BranchPair(Ref.branch(base), Ref.commit(commit)) : null;
	}

	/**
	 * Records where the branch and its upstream branch are, after it was rebased.
	 */
	protected void recordBranchHeads(@NotNull Ref branch, @NotNull ShaSource head, @NotNull ShaSource upstreamHead) throws StreamException {
		final StoredConfig config = operations.getContext().getConfig();
		config.setString(SECTION, subsection(branch), HEAD, head.getSha());
		config.setString(SECTION, subsection(branch), UPSTREAM_HEAD, upstreamHead.getSha());
		save(config);
	}

	/**
	 * Forgets all that is recorded about the branch, once it is gone.
	 */
	protected void removeStaleRef(@NotNull Ref branch) throws StreamException {
		final StoredConfig config = operations.getContext().getConfig();
		config.unsetSection(SECTION, subsection(branch));
		save(config);
	}

	/**
	 * The branch a Git-Flow branch of that kind (feature, release, hotfix) is finished into: the
	 * base recorded for the current branch if that is one of the kind and the base exists, else
	 * the given branch.
	 */
	@NotNull
	protected Ref findFinishTarget(@NotNull Ref branch, @NotNull String kind) {
		final Ref current = operations.getContext().getCurrentBranch();
		if (current == null || !current.getName().startsWith(prefixOf(kind))) {
			return branch;
		}
		final String base = operations.getContext().getConfig().getString(SECTION, subsection(current), BASE);
		return base != null && refExists(Ref.branch(base)) ? Ref.branch(base) : branch;
	}

	/**
	 * The remote the branch is synced with: that of its upstream branch, else the Git-Flow
	 * remote; null if the repository has neither.
	 */
	@Nullable
	protected RemoteTarget remoteTargetsFor(@NotNull Ref branch) {
		final List<RemoteRepository> remotes = operations.getRemotes();
		final Ref tracking = findTrackingRef(branch);
		if (tracking != null && remotes.contains(tracking.getRemotePart())) {
			return tracking.getRemote();
		}
		final RemoteRepository remote = new RemoteRepository(config.getRemoteName());
		return remotes.contains(remote) ? remote : null;
	}

	/**
	 * The remote-tracking branch the local branch's upstream configuration names, whether it
	 * exists or not; null if it has none.
	 */
	@Nullable
	protected Ref findTrackingRef(@NotNull Ref local) {
		if (!local.isLocalBranch()) {
			return null;
		}
		final String tracking = new BranchConfig(operations.getContext().getConfig(), local.getName()).getRemoteTrackingBranch();
		return tracking != null ? Ref.of(tracking) : null;
	}

	/**
	 * The branch of the same name on the Git-Flow remote, whether it exists or not.
	 */
	@NotNull
	protected Ref findRemoteMirror(@NotNull Ref local) {
		return Ref.remoteBranch(config.getRemoteName(), local.getName());
	}

	/**
	 * The existing remote counterpart of the local branch: its tracking branch, else the branch
	 * of the same name on the Git-Flow remote; null if neither exists.
	 */
	@Nullable
	protected Ref findRemoteBranchOf(@NotNull Ref local) {
		final Set<Ref> refs = getRefSnapshot().getBranches();
		final Ref tracking = findTrackingRef(local);
		if (tracking != null && refs.contains(tracking)) {
			return tracking;
		}
		final Ref mirror = findRemoteMirror(local);
		return refs.contains(mirror) ? mirror : null;
	}

	/**
	 * The names of the hotfix branches, sorted.
	 *
	 * @param includeRemote whether those on the Git-Flow remote count too
	 */
	@NotNull
	protected Set<String> hotfixBranches(boolean includeRemote) {
		return branchesWithPrefix(config.getHotfixPrefix(), includeRemote);
	}

	/**
	 * Like {@link #hotfixBranches}, for release branches.
	 */
	@NotNull
	protected Set<String> releaseBranches(boolean includeRemote) {
		return branchesWithPrefix(config.getReleasePrefix(), includeRemote);
	}

	@NotNull
	private Set<String> branchesWithPrefix(@NotNull String prefix, boolean includeRemote) {
		final Set<String> names = new TreeSet<>();
		final String remotePrefix = config.getRemoteName() + "/";
		for (Ref ref : getRefSnapshot().getBranches()) {
			if (ref.isLocalBranch() && ref.getName().startsWith(prefix)) {
				names.add(ref.getName());
			} else if (includeRemote && ref.isRemoteBranch(false) && ref.getName().startsWith(remotePrefix + prefix)) {
				names.add(ref.getName().substring(remotePrefix.length()));
			}
		}
		return names;
	}

	@NotNull
	private String prefixOf(@NotNull String kind) {
		switch (kind) {
			case "feature":
				return config.getFeaturePrefix();
			case "release":
				return config.getReleasePrefix();
			case "hotfix":
				return config.getHotfixPrefix();
			default:
				return config.getSupportPrefix();
		}
	}

	/**
	 * Whether the commit has the other one in its history (or is it).
	 */
	private static boolean contains(@NotNull ShaSource commit, @NotNull ShaSource other, @NotNull ViewContext context) {
		final AncestryChecker checker = AncestryChecker.forContext(context);
		checker.setSource(other);
		checker.setTarget(commit);
		return checker.isAncestor(ProgressMonitor.NONE);
	}

	@NotNull
	private static String subsection(@NotNull Ref branch) {
		return "branch." + branch.getName();
	}

	private static void save(@NotNull StoredConfig config) throws StreamException {
		try {
			config.save();
		} catch (IOException e) {
			throw new StreamException(e);
		}
	}
}
