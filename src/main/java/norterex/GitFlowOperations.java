package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import lombok.SneakyThrows;
import org.eclipse.jgit.lib.StoredConfig;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class GitFlowOperations extends GitFlowBase {

	/**
	 * Defaults to false, so a finished release is tagged on the merge commit on master (or on its
	 * base branch).
	 */
	private static final BooleanProperty releaseTagOption = new @QPropDescB(key = "gitflow.tagLastReleaseCommitInsteadOfMaster", def = false, needsRestart = false, desc = "Set the option to `true` to make NorteRex tag the last release commit instead of the subsequent merge commit on master when finishing a Git-Flow release.") ReleaseTagOption();
	/**
	 * Defaults to false, so a finished hotfix is tagged on the merge commit on master.
	 */
	private static final BooleanProperty hotfixTagOption = new @QPropDescB(key = "gitflow.tagLastHotfixCommitInsteadOfMaster", def = false, needsRestart = false, desc = "Set the option to `true` to make NorteRex tag the last hotfix commit instead of the subsequent merge commit on master when finishing a Git-Flow hotfix.") HotfixTagOption();

	private final GitFlowConfig gitFlowConfig;
	private final BranchOperations operations;

	protected GitFlowOperations(
			@NotNull GitFlowConfig gitFlowConfig,
			@NotNull BranchOperations operations
	) {
		super(gitFlowConfig, operations);
		this.gitFlowConfig = gitFlowConfig;
		this.operations = operations;
	}

	/**
	 * Start a new feature
	 *
	 * @param name        Name of the feature, this will be prefixed
	 * @param base        Either a branch this feature is based on or null
	 * @param syncOptions Options used when preparing the base branch
	 * @param monitor     Passed to checkout actions
	 * @param sink        Progress output for log
	 * @return A {@link Ref} to the new branch
	 * @throws StreamException Wraps internal NorteRex errors and problems
	 */
	@Override
	protected Ref startFeature(
			@NotNull String name,
			@Nullable Ref base,
			@NotNull SyncOptions syncOptions, @NotNull OperationMonitor monitor,
			@NotNull MessageSink sink
	) throws StreamException {

		boolean fetch = getFlag("feature.start.fetch");

		// Either we take the branch we got passed or fall back to the config
		Ref localBase = requireLocalBranch(base != null ? base : gitFlowConfig.getDevelopBranch());

		if (fetch) {
			// The fetch flag defaults to false. When set, the base is synced before the new name
			// is checked.
			syncRemoteBranch(localBase, gitFlowConfig.getRemoteName(), sink);
		}

		// Abort if branch already exists
		Ref newBranch = requireNewBranch(Ref.branch(gitFlowConfig.getFeaturePrefix() + name));

		// The base is brought up to date only when it has a remote counterpart. A purely local
		// base is used as it is.
		if (hasRemoteBranch(localBase)) {
			prepareBranch(localBase, false, syncOptions, sink);
		}

		recordBase(newBranch, localBase, true);

		operations.createBranch(newBranch, localBase, false, sink);
		checkout(newBranch, true, monitor, sink);

		return newBranch;
	}

	/**
	 * Merge the feature into the develop branch
	 *
	 * @param feature        The feature branch
	 * @param message        If a commit should be forced and using no-ff-mode, this message
	 *                       will be used
	 * @param mode           How the feature is merged into the develop branch. ({@link FinishMode})
	 * @param deleteBranches Whether the feature branch is cleaned up afterwards
	 * @param updateRemote   Whether the develop branch is synced and the remote feature branch is removed
	 * @param syncOptions    Options used when preparing the branches
	 * @param monitor        Will be passed to checkout actions
	 * @param sink           Where to log output
	 * @throws StreamException Wraps internal NorteRex errors and problems
	 */
	@Override
	protected void finishFeature(
			@NotNull Ref feature, @Nullable String message, @NotNull FinishMode mode,
			boolean deleteBranches, boolean updateRemote,
			@NotNull SyncOptions syncOptions,
			@NotNull OperationMonitor monitor, @NotNull MessageSink sink
	) throws StreamException {
		boolean syncDevelop = updateRemote;
		// Excluded in REBASE mode, because that mode already rebases the feature inside the try
		// block. Otherwise the feature would be rebased twice.
		boolean rebaseAsConfigured = (mode != FinishMode.REBASE) && getFlag("feature.finish.rebase");
		boolean preserveMerges = getFlag("feature.finish.preserve-merges");
		boolean push = getFlag("feature.finish.push");
		boolean skipCleanup = !deleteBranches;
		// The remote feature branch is always kept when the remote is not updated. If both local
		// and remote are kept, cleanup is skipped entirely below.
		boolean keepRemoteRef = !updateRemote || getFlag("feature.finish.keepremote");
		boolean keepLocalRef = getFlag("feature.finish.keeplocal");
		boolean forceDelete = getFlag("feature.finish.force-delete");
		boolean squash = mode == FinishMode.SQUASH;
		boolean squashInfo = getFlag("feature.finish.squash-info");
		// Unlike the other flags, no-ff defaults to true, so a plain merge creates a merge commit
		// unless it is disabled in config.
		boolean noff = getFlag("feature.finish.no-ff", true);
		requireFeatureBranch(feature);

		if (keepRemoteRef && keepLocalRef) {
			skipCleanup = true;
		}

		requireExistingBranch(feature);
		Ref develop = findFinishTarget(gitFlowConfig.getDevelopBranch(), "feature");

		// Resume point after a conflicted finish. The catch block below writes MERGE_BASE only
		// when conflicts remain. On the next call, unresolved conflicts abort again. A feature
		// that is already an ancestor of the recorded branch skips straight to cleanup. Any other
		// state drops the marker and runs the full finish. An empty file counts as no marker.
		String mergeBase = Strings.emptyToNull(readGitflowFile("MERGE_BASE"));
		ViewContext context = operations.getContext();
		if (mergeBase != null) {
			if (hasUnresolvedConflicts(context)) {
				throw new HintedException("Merge conflicts are not yet resolved.", conflictResolutionHint());
			} else if (isAlreadyMerged(feature, Ref.branch(mergeBase))) {
				deleteGitflowFile("MERGE_BASE");
				cleanUpBranch(feature, develop, push, skipCleanup, keepRemoteRef, keepLocalRef, forceDelete, squash, monitor, sink);
				return;
			} else {
				deleteGitflowFile("MERGE_BASE");
			}
		}

		requireCleanWorkingTree();

		if (hasRemoteBranch(feature)) {
			syncRemoteBranch(feature, remoteTargetsFor(feature), sink);
		}

		if (syncDevelop) {
			syncRemoteBranch(develop, remoteTargetsFor(develop), sink);
		}

		prepareBranch(feature, false, syncOptions, sink);
		prepareBranch(develop, false, syncOptions, sink);

		if (rebaseAsConfigured) {
			// gitflow.feature.finish.rebase is not activated by default, so this will only
			// execute if someone has set this flag to true.
			operations.rebase(feature, null, develop, preserveMerges, sink, ProgressOptions.NONE, ProgressMonitor.NONE);
		}

		checkout(develop, false, monitor, sink);
		try {
			if (mode == FinishMode.REBASE) {
				operations.rebase(feature, null, develop, preserveMerges, sink, ProgressOptions.NONE, ProgressMonitor.NONE);
				// After the rebase, HEAD holds the rebased feature tip. That sha is handed over
				// with develop, and HEAD is then pointed back at develop.
				operations.updateRef(develop, context.getHeadSha(), null, sink);
				operations.updateRef(Ref.HEAD, develop, null, sink);
			} else {
				// The head is captured before the merge so an unchanged head afterwards can be
				// reported as "already merged" instead of failing.
				ShaSource oldRef = context.getHeadSha();
				if (!squash)
					if (noff)
						operations.merge(feature, true, false, false, message, sink);
					else
						operations.merge(feature, true, true, false, message, sink);
				else {
					operations.merge(feature, false, true, true, null, sink);

					if (squashInfo) {
						context.setSquashMessage(composeSquashMessage("Merged feature branch '" + feature.getName() + "'"));
					}

					if (!operations.isNothingStaged()) {
						// The explicit message wins, then the squash message composed above.
						// resolveSquashMessage throws when neither exists.
						operations.commit(resolveSquashMessage(message), null, sink, ProgressOptions.NONE);
					}
				}

				if (Objects.equals(oldRef, context.getHeadSha())) {
					sink.report("Feature is already merged, no commit has been created.");
				}
			}
		} catch (StreamException e) {
			// Every failure here is rethrown as a HintedException. The MERGE_BASE marker is
			// written only when the index really holds conflicts, so a later finish can resume.
			// The trailing newline is removed by trim() on read.
			LOG.error(e.getMessage(), e);
			if (hasUnresolvedConflicts(context)) {
				// At least keep a reference to which branch we are merging
				writeGitflowFile("MERGE_BASE", develop.getName() + "\n");
			}
			throw new HintedException("There were merge conflicts.", conflictResolutionHint());
		}

		operations.checkoutCurrentBranch(monitor, sink);

		recordBase(feature, null, false);
		cleanUpBranch(feature, develop, push, skipCleanup, keepRemoteRef, keepLocalRef, forceDelete, squash, monitor, sink);
	}

	/**
	 * Brings a feature branch up to date with the develop branch
	 *
	 * @param feat        Feature to update
	 * @param doSync      Whether to sync the feature and develop branches with their remotes first
	 * @param rebase      Rebase the feature onto develop if set, otherwise merge develop into it
	 * @param handler     Asked whether to use the previous base if the develop branch has diverged
	 * @param monitor     The monitor to receive progress update about the process.
	 * @throws StreamException Wraps internal NorteRex errors and problems
	 */
	@Override
	protected void rebaseFeature(@NotNull Ref feat, boolean doSync, boolean rebase, @NotNull SyncOptions syncOptions, DivergenceHandler handler, @Nullable ConflictPolicy policy, @NotNull OperationMonitor monitor, @NotNull MessageSink sink, @Nullable DialogHost dialogHost) throws StreamException {
		requireFeatureBranch(feat);
		checkout(feat, false, monitor, sink);

		Ref develop = findFinishTarget(gitFlowConfig.getDevelopBranch(), "feature");

		// A recorded pair for this feature must name the same develop branch that was resolved
		// above. Otherwise the stored base cannot be trusted for the rebase and the operation
		// stops.
		BranchPair recorded = findRecordedBase(feat);
		if ((recorded != null) && !Objects.equals(recorded.first(), develop))
			throw new StreamException("Inconsistent data");

		RemoteTarget target = remoteTargetsFor(develop);

		if (doSync) {
			syncRemoteBranch(feat, target, sink);
			syncRemoteBranch(develop, target, sink);
		}

		prepareBranch(develop, true, syncOptions, sink);
		prepareBranch(feat, true, syncOptions, sink);

		ShaSource devSha = recorded != null ? recorded.second() : null;
		final ShaSource newBase;

		if (devSha != null && rebase) {
			ViewContext ctx = operations.getContext();
			ShaSource cur = ctx.resolveSha(develop);

			// newBase keeps the previously recorded develop sha only when the first ancestry check
			// fails, the feature check succeeds and the handler agrees. Because && short-circuits,
			// the handler is asked only when both checks point to a diverged develop. In every
			// other case newBase is null.
			newBase = (!AncestryChecker.isAncestor(new ShaRefWrapper(cur),
											new ShaRefWrapper(devSha),
											ctx,
											ProgressMonitor.NONE
											)
					&&
				AncestryChecker.isAncestor(feat, new ShaRefWrapper(devSha), ctx, ProgressMonitor.NONE) && handler.handleDivergedBase(develop)) ? devSha : null;
		} else {
			newBase = null;
		}

		// The rebase runs as a task with conflict handling only when both a policy and a dialog
		// host are supplied. Otherwise it runs directly with the caller's sink.
		if (policy != null && dialogHost != null ) {
			operations.runTask((taskSink, taskContext) -> rebaseFeatureOnto(feat, develop, rebase, newBase, operations, monitor, taskSink), "Rebase", true, sink, ProgressOptions.NONE, policy, dialogHost);
		} else {
			rebaseFeatureOnto(feat, develop, rebase, newBase, operations, monitor, sink);
		}
	}


	/**
	 * Start a new hotfix
	 *
	 * @param name        Name of the hotfix, this will be prefixed
	 * @param base        Either a branch this hotfix is based on or null
	 * @param doSync      Whether to sync extant remotes of base to the local branch before branching off
	 * @param syncOptions Options used when preparing the base branch
	 * @param monitor     Passed to checkout actions
	 * @param sink        Progress output for log
	 * @return A {@link Ref} to the new branch
	 * @throws StreamException Wraps internal NorteRex errors and problems
	 */
	@Override
	protected Ref startHotfix(
			@NotNull String name,
			@Nullable Ref base,
			boolean doSync,
			@NotNull SyncOptions syncOptions, @NotNull OperationMonitor monitor,
			@NotNull MessageSink sink
	) throws StreamException {
		Ref localBase = requireLocalBranch(base != null ? base : gitFlowConfig.getMasterBranch());

		boolean allowDirty = readBooleanSetting("gitflow.allowdirty");

		if (!allowDirty) {
			requireCleanWorkingTree();
		}

		RemoteTarget remoteTarget = remoteTargetsFor(localBase);

		if (doSync) {
			syncRemoteBranch(localBase, remoteTarget, sink);
		}

		boolean multiHotfix = readBooleanSetting("gitflow.multi-hotfix");

		if (!multiHotfix) {
			requireNoHotfixInProgress();
		}

		Ref newBranch = requireNewBranch(Ref.branch(gitFlowConfig.getHotfixPrefix() + name));
		// A tag with the hotfix name must not exist yet, because finishing would otherwise clash
		// with it.
		requireNewTag(Ref.tag(gitFlowConfig.getTagPrefix() + name));

		if (hasRemoteBranch(localBase)) {
			prepareBranch(localBase, false, syncOptions, sink);
		}

		recordBase(newBranch, localBase, false);

		operations.createBranch(newBranch, localBase, false, sink);
		checkout(newBranch, true, monitor, sink);

		return newBranch;
	}

	/**
	 * Merge the hotfix into the master branch and, if requested, into the develop branch
	 *
	 * @param hotfix             hotfix branch
	 * @param doSync             Whether to sync the branches with the remote first
	 * @param createTag          Whether the hotfix gets tagged
	 * @param tag                The tag to create, or null to derive it from the hotfix name
	 * @param deleteBranches     Whether the hotfix branch is cleaned up afterwards
	 * @param push               Whether the results are pushed
	 * @param mergeToDevelop     Whether the hotfix is merged back into the develop branch
	 * @param message            Commit- and tag-message
	 * @param tagOverwritePolicy Decides about overwriting an existing tag
	 * @param monitor            Will be passed to checkout actions
	 * @param sink               Where to log output
	 * @throws StreamException Wraps internal NorteRex errors and problems
	 */
	@Override
	protected void finishHotfix(@NotNull Ref hotfix, boolean doSync, boolean createTag, @Nullable Ref tag, boolean deleteBranches, boolean push, boolean mergeToDevelop, @Nullable String message, @NotNull SyncOptions syncOptions, @NotNull TagOverwritePolicy tagOverwritePolicy, @NotNull OperationMonitor monitor, @NotNull MessageSink sink) throws StreamException {
		boolean skipCleanup = !deleteBranches;
		// Without a push the remote hotfix branch is always kept. With a push it is kept only when
		// branches are not deleted and hotfix.finish.keepremote is set.
		boolean keepRemoteRef = !push || (!deleteBranches && getFlag("hotfix.finish.keepremote"));
		boolean keepLocalRef = !deleteBranches && getFlag("hotfix.finish.keepLocal");
		boolean forceDelete = getFlag("hotfix.finish.force-delete");
		boolean noBackMerge = !mergeToDevelop;
		boolean noTag = !createTag;
		boolean squash = getFlag("hotfix.finish.squash");
		boolean squashInfo = getFlag("hotfix.finish.squash-info");

		// These options are rejected whenever they are set at all, because this implementation
		// cannot sign.
		rejectUnsupportedFlag("hotfix.finish.sign");
		rejectUnsupportedFlag("hotfix.finish.signingkey");

		requireHotfixBranch(hotfix);

		if (keepRemoteRef && keepLocalRef) {
			skipCleanup = true;
		}

		requireExistingBranch(hotfix);
		requireCleanWorkingTree();

		Ref master = findFinishTarget(gitFlowConfig.getMasterBranch(), "hotfix");
		RemoteTarget target = remoteTargetsFor(master);
		if (hasRemoteBranch(hotfix)) {
			syncRemoteBranch(hotfix, target, sink);
		}

		Ref develop = gitFlowConfig.getDevelopBranch();
		// Develop is synced, prepared and merged only when the base resolved above is the
		// configured master itself.
		boolean baseIsMaster = gitFlowConfig.getMasterBranch().equals(master);

		if (doSync) {
			syncRemoteBranch(master, target, sink);
			if (baseIsMaster) {
				syncRemoteBranch(develop, target, sink);
			}

			// Refreshes the remote after syncing so later checks see the fetched state. A null
			// target makes this a no-op.
			refreshRemote(target, sink);
		}

		prepareBranch(hotfix, false, syncOptions, sink);
		prepareBranch(master, false, syncOptions, sink);
		if (baseIsMaster)
			prepareBranch(develop, false, syncOptions, sink);

		if (!isAlreadyMerged(hotfix, master)) {
			// Codes 2 (hotfix ahead of master) and 3 (diverged with a common ancestor) fall
			// through to the merge. Only identical, behind or unrelated branches are rejected.
			// This switch runs only when the hotfix is not yet contained in master.
			switch (compareBranches(hotfix, master)) {
				case 0:
					throw new StreamException("You need some commits in the hotfix branch '" + hotfix.getName() + "'");
				case 1:
					throw new StreamException("The hotfix branch '" + hotfix.getName() + "' is not ahead of branch '" + master.getName() + "'");
				case 4:
					throw new StreamException("The hotfix branch '" + hotfix.getName() + "' has no common ancestor with branch '" + master.getName() + "'");

			}
		}

		if (!isAlreadyMerged(hotfix, master)) {
			checkout(master, false, monitor, sink);

			if (!squash)
				operations.merge(hotfix, true, false, false, message, sink);
			else {
				operations.merge(hotfix, false, true, true, null, sink);
				if (squashInfo) {
					operations.getContext().setSquashMessage(composeSquashMessage("Merged hotfix branch '" + hotfix.getName() + "'"));
				}
				commitSquashMessage(sink);
			}
		}

		if (!noTag) {
			if (tag == null) {
				tag = GitFlowBase.findHotfixTagFor(hotfix, gitFlowConfig);
			}

			// No tag is written when none can be derived from the hotfix name or when overwriting
			// an existing one is refused.
			if (tag != null && !isTagOverwriteBlocked(tag, tagOverwritePolicy)) {
				forceBranchTo(tag,
						hotfixTagOption.getValue() ? hotfix : master,
						message,
						sink
				);
			}
		}

		if (baseIsMaster && mergeToDevelop) {
			Ref mergeSource;
			if (!noBackMerge) {
				mergeSource = master;
			} else {
				mergeSource = hotfix;
			}
			if (!isAlreadyMerged(mergeSource, develop)) {
				checkout(develop, false, monitor, sink);

				Ref mergeCommit;
				if (!noBackMerge) {
					if (!noTag) {
						// Merging the tag rather than master brings the tagged commit into
						// develop. The tag must have been resolved above for this path.
						mergeCommit = Assertions.notNull(tag);
					} else {
						mergeCommit = master;
					}
				} else {
					mergeCommit = hotfix;
				}
				operations.merge(mergeCommit, true, false, false, null, sink);
			}
		}

		if (push) {
			if (baseIsMaster) {
				pushBranch(develop, target, sink);
			}

			pushBranch(master, target, sink);
			// Order: develop, then master, then the tag. The tag is pushed only if one was
			// derived.
			if (!noTag && tag != null)
				pushTag(tag, target, sink);
		}

		finishBranch(hotfix, master, skipCleanup, keepRemoteRef, keepLocalRef, forceDelete, squash, monitor, sink);
	}

	/**
	 * Creates the local develop- and master-branch from their remote counterparts
	 * if they don't exist yet.
	 *
	 * @param sink Where to send progress log
	 * @throws StreamException Wraps internal NorteRex errors and problems
	 */
	@Override
	public void initBranches(@NotNull MessageSink sink) throws StreamException {
		GitFlowConfig.initialize(gitFlowConfig, operations.getContext(), operations.getRemotes());

		RefSnapshot refs = getRefSnapshot();
		RemoteBranchIndex index = RemoteBranchIndex.of(operations.getContext(), operations.getRemotes());
		// The first remote from the index is tried first. Only if it lacks either develop or
		// master are all remotes scanned, and the first complete pair wins.
		RemoteBranchName firstRemote = index.first();

		Set<Ref> branches;

		branches = refs.getBranches();
		BranchPair remotes = firstRemote != null ? findRemoteBranchPair(gitFlowConfig, firstRemote, branches) : null;
		if (remotes == null) {
			for (RemoteBranchName n : index.all()) {
				if ((remotes = findRemoteBranchPair(gitFlowConfig, n, branches)) != null) {
					break;
				}
			}
		}

		Ref remoteDevelop = remotes != null ? remotes.first() : null;
		Ref remoteMaster = remotes != null ? remotes.second() : null;

		Ref localDevelop = gitFlowConfig.getDevelopBranch();

		// Only a missing local develop is created. The second call is made only when a remote
		// counterpart was found.
		if (!branches.contains(localDevelop)) {
			operations.createBranch(localDevelop, remoteDevelop, false, sink);
			if (remoteDevelop != null) {
				operations.setUpstream(localDevelop, remoteDevelop, sink);
			}
		}

		// Single-branch mode has no master to create. The configured master may also be null.
		if (!gitFlowConfig.isSingleBranchMode()) {
			Ref localMaster = gitFlowConfig.getMasterBranch();
			if (localMaster != null && !branches.contains(localMaster)) {
				operations.createBranch(localMaster, remoteMaster, false, sink);
				if (remoteMaster != null) {
					operations.setUpstream(localMaster, remoteMaster, sink);
				}
			}
		}
	}

	@Override
	protected Ref startRelease(
			@NotNull String name,
			@Nullable Ref base,
			boolean registerForSync, @NotNull SyncOptions syncOptions, @NotNull OperationMonitor monitor,
			@NotNull MessageSink sink
	) throws StreamException {

		// Either we take the branch we got passed or fall back to the config
		Ref localBase = requireLocalBranch(base != null ? base : gitFlowConfig.getDevelopBranch());


		boolean multiReleaseAllowed = readBooleanSetting("gitflow.multi-release");

		if (!multiReleaseAllowed) {
			requireNoReleaseInProgress();
		}

		boolean allowDirty = readBooleanSetting("gitflow.allowdirty");

		if (!allowDirty) {
			requireCleanWorkingTree();
		}

		Ref newBranch = requireNewBranch(Ref.branch(gitFlowConfig.getReleasePrefix() + name));
		// A tag with the release name must not exist yet, because finishing would otherwise clash
		// with it.
		requireNewTag(Ref.tag(gitFlowConfig.getTagPrefix() + name));

		RemoteTarget remoteTarget = remoteTargetsFor(localBase);

		if (registerForSync) {
			syncRemoteBranch(localBase, remoteTarget, sink);
		}

		if (hasRemoteBranch(localBase)) {
			prepareBranch(localBase, false, syncOptions, sink);
		}

		recordBase(newBranch, localBase, false);

		operations.createBranch(newBranch, localBase, false, sink);
		checkout(newBranch, true, monitor, sink);

		return newBranch;
	}

	/**
	 * Finish release by creating a version-tag and merging the release branch
	 * to master and develop branch
	 *
	 * @param release        The release branch
	 * @param doSync         Whether to sync the branches with the remote first
	 * @param createTag      Whether the release gets tagged
	 * @param tag            The tag to create, or null to derive it from the release name
	 * @param deleteBranches Whether the release branch is cleaned up afterwards
	 * @param push           Whether the results are pushed
	 * @param message        If forcing merge to master/develop, this message will be used
	 * @param syncOptions    Options used when preparing the branches
	 * @param policy         Decides about overwriting an existing tag
	 * @param monitor        The monitor to report on blocking tasks like checkouts
	 * @param sink           The sink to receive messages during execution
	 * @throws StreamException Wrap and throw internal NorteRex-Errors
	 */
	@Override
	protected void finishRelease(@NotNull Ref release, boolean doSync, boolean createTag, @Nullable Ref tag, boolean deleteBranches, boolean push, @Nullable String message, @NotNull SyncOptions syncOptions, @NotNull TagOverwritePolicy policy, @NotNull OperationMonitor monitor, @NotNull MessageSink sink) throws StreamException {
		boolean skipCleanup = !deleteBranches;
		boolean ffMaster = getFlag("release.finish.ff-master");
		boolean keepRemoteRef = !push || (!deleteBranches && getFlag("release.finish.keepremote"));
		boolean keepLocalRef = !deleteBranches && getFlag("release.finish.keepLocal");
		boolean forceDelete = getFlag("release.finish.force-delete");
		boolean noBackMerge = getFlag("release.finish.nobackmerge");

		boolean noDevelopMerge = getFlag("release.finish.nodevelopmerge");


		boolean noTag = !createTag;
		boolean pushAll = getFlag("release.finish.push");
		boolean pushProductionBranch = getFlag("release.finish.pushproduction");
		boolean pushDevelopBranch = getFlag("release.finish.pushdevelop");
		boolean pushTag = getFlag("release.finish.pushtag");
		boolean squash = getFlag("release.finish.squash");
		boolean squashInfo = getFlag("release.finish.squash-info");

		// Signing and custom message options are rejected whenever set, rather than being silently
		// ignored.
		rejectUnsupportedFlag("release.finish.sign");
		rejectUnsupportedFlag("release.finish.signingkey");
		rejectUnsupportedFlag("release.finish.message");
		rejectUnsupportedFlag("release.finish.messagefile");

		requireReleaseBranch(release);
		// The tag name is derived from the release name when not given, before any branch work, so
		// every later step uses the same tag.
		if (tag == null) {
			tag = GitFlowBase.findReleaseTagFor(release, gitFlowConfig);
		}

		Ref develop = findFinishTarget(gitFlowConfig.getDevelopBranch(), "release");
		RemoteTarget target = remoteTargetsFor(develop);

		if (keepRemoteRef && keepLocalRef) {
			skipCleanup = true;
		}

		// A general push request turns on all three individual pushes. Any individual push flag
		// then enables pushing as a whole. For example, push=false with
		// release.finish.pushdevelop=true still pushes develop, but not master or the tag.
		if (push) {
			pushProductionBranch = true;
			pushDevelopBranch = true;
			pushTag = true;
		}

		if (pushProductionBranch || pushDevelopBranch || pushTag) {
			pushAll = true;
		}

		requireExistingBranch(release);
		requireCleanWorkingTree();

		if (hasRemoteBranch(release)) {
			syncRemoteBranch(release, target, sink);
		}

		// findFinishTarget may return a base other than the configured develop. Only a release
		// based on develop itself goes through master. Any other base gets the release merged into
		// that base alone.
		if (gitFlowConfig.getDevelopBranch().equals(develop)) {
			finishReleaseMain(
				release,
				doSync,
				noTag,
				tag,
				message,
				syncOptions,
				policy,
				monitor,
				sink,
				pushAll,
				ffMaster,
				squash,
				squashInfo,
				noBackMerge,
				noDevelopMerge,
				pushDevelopBranch,
				pushProductionBranch,
				pushTag,
				skipCleanup,
				keepRemoteRef,
				keepLocalRef,
				forceDelete,
				target
			);
		} else {
			finishReleaseSecondary(
				release,
				develop,
				doSync,
				noTag,
				tag,
				message,
				syncOptions,
				policy,
				monitor,
				sink,
				pushAll,
				squash,
				squashInfo,
				pushDevelopBranch,
				pushTag,
				skipCleanup,
				keepRemoteRef,
				keepLocalRef,
				forceDelete,
				target
			);
		}
	}

	@Override
	protected Ref startSupport(@NotNull String name, @Nullable ShaNames base, boolean doSync, @NotNull OperationMonitor monitor, @NotNull MessageSink sink) throws StreamException {
		boolean allowDirty = readBooleanSetting("gitflow.allowdirty");

		if (!allowDirty) {
			requireCleanWorkingTree();
		}

		Ref master = gitFlowConfig.getMasterBranch();

		// No base means the support branch starts at master's tip.
		if (base == null) {
			base = master;
		}

		RemoteTarget target = remoteTargetsFor(master);
		// Only a local branch base is synced. A raw commit or a remote ref is used as given.
		if (doSync && base instanceof Ref) {
			Ref baseRef = (Ref) base;
			if (baseRef.isLocalBranch()) {
				syncRemoteBranch(baseRef, target, sink);
			}
		}

		// The base must be an ancestor of master (or master itself). Support branches cannot start
		// from commits outside master.
		if (!isReachableFrom(base, master)) {
			throw new StreamException("Given base '" + base.getFullSha() + "' is not a valid commit on '" + master.getName() + "'.");
		}

		Ref newBranch = requireNewBranch(Ref.branch(gitFlowConfig.getSupportPrefix() + name));

		operations.createBranch(newBranch, base, false, sink);
		checkout(newBranch, true, monitor, sink);

		return newBranch;
	}


	/**
	 * Finish a release that is based on the configured develop branch
	 *
	 * @param rel               The release branch
	 * @param doSync            Whether to sync master and develop with the remote first
	 * @param noTag             Skip all tag operations
	 * @param tag               {@link Ref} pointing to the generated tag
	 * @param message           Any message for the merges, if necessary this will
	 *                          also be used for commits
	 * @param syncOptions       Options used when preparing the branches
	 * @param monitor           Will be passed to checkout
	 * @param sink              Output of infos and errors
	 * @param push              Flag if changes shall be pushed
	 * @param ffMaster          Passed when preparing the master branch
	 * @param squash            Squash this release
	 * @param squashInfo        Place info about assorted commits on the squash commit
	 * @param noBackMerge       Merge the release branch instead of master into develop
	 * @param noDevelopMerge    Prohibit any kind of merge to the development branch
	 * @param pushDevelopBranch Flag if development branch must be pushed
	 * @param pushMasterBranch  Flag if master branch should be pushed
	 * @param pushTag           Flag if tag must be pushed
	 * @param skipCleanup       Flag if the release branch is left alone afterwards
	 * @param keepRemoteRef     Flag if remote branch must be kept
	 * @param keepLocalRef      Flag if local branch must be kept
	 * @param forceDelete       Flag if deletion of branch must be done forcibly
	 * @param remoteTarget      Where to push to
	 * @throws StreamException Wraps internal NorteRex errors and problems
	 */
	private void finishReleaseMain(
			@NotNull Ref rel,
			boolean doSync,
			boolean noTag,
			@NotNull Ref tag, @Nullable String message, @NotNull SyncOptions syncOptions, @NotNull TagOverwritePolicy tagOverwritePolicy, @NotNull OperationMonitor monitor,
			@NotNull MessageSink sink,
			boolean push,
			boolean ffMaster,
			boolean squash,
			boolean squashInfo,
			boolean noBackMerge,
			boolean noDevelopMerge,
			boolean pushDevelopBranch,
			boolean pushMasterBranch,
			boolean pushTag,
			boolean skipCleanup,
			boolean keepRemoteRef,
			boolean keepLocalRef,
			boolean forceDelete,
			@Nullable RemoteTarget remoteTarget
	) throws StreamException {
		Ref master = gitFlowConfig.getMasterBranch();
		Ref develop = gitFlowConfig.getDevelopBranch();

		if (doSync) {
			syncRemoteBranch(master, remoteTarget, sink);
			syncRemoteBranch(develop, remoteTarget, sink);
		}

		if (hasRemoteBranch(rel)) {
			prepareBranch(rel, false, syncOptions, sink);
		}

		if (hasRemoteBranch(master)) {
			prepareBranch(master, ffMaster, syncOptions, sink);
		}

		if (hasRemoteBranch(develop)) {
			prepareBranch(develop, false, syncOptions, sink);
		}

		// An existing tag whose overwrite is refused is acceptable only if it already points at
		// the release tip (compare code 0). Any other target aborts here, before master is
		// touched.
		if (!noTag && isTagOverwriteBlocked(tag, tagOverwritePolicy) && (compareBranches(rel, tag) != 0)) {
			throw new StreamException("Tag already exists and does not point to release branch '" + rel.getName() + "'");
		}

		if (!isAlreadyMerged(rel, master)) {
			checkout(master, false, monitor, sink);

			if (!squash)
				operations.merge(rel, true, false, false, message, sink);
			else {
				operations.merge(rel, false, true, true, message, sink);

				if (squashInfo) {
					operations.getContext().setSquashMessage(composeSquashMessage("Merged release branch '" + rel.getName() + "'"));
				}

				commitSquashMessage(sink);
			}
		}

		// Tagging happens after the master merge so the tag can point at the resulting merge
		// commit. The releaseTagOption moves it to the release tip instead.
		if (!noTag && !isTagOverwriteBlocked(tag, tagOverwritePolicy)) {
			forceBranchTo(
					tag,
					releaseTagOption.getValue() ? rel : master,
					message,
					sink
			);
		}

		Ref developMergeSource;
		// Develop normally receives master (or its tag) so develop contains the release merge
		// commit. With release.finish.nobackmerge it receives the release branch directly.
		if (!noBackMerge) {
			developMergeSource = master;
		} else {
			developMergeSource = rel;
		}

		if (!noDevelopMerge && !isAlreadyMerged(developMergeSource, develop)) {
			checkout(develop, false, monitor, sink);

			if (!noBackMerge) {
				// Merge the newly generated tag into develop
				Ref newCommit;
				// If releaseTagOption placed the tag on the release tip, this merges that tip
				// rather than master's merge commit.
				if (!noTag) {
					newCommit = tag;
				} else {
					newCommit = master;
				}
				operations.merge(newCommit, true, false, false, message, sink);
			} else {
				Ref newCommit = rel;
				if (!squash) {
					operations.merge(newCommit, true, false, false, message, sink);
				} else {
					operations.merge(newCommit, false, true, true, message, sink);

					if (squashInfo) {
						operations.getContext().setSquashMessage(composeSquashMessage("Merged release branch '" + rel.getName() + "'"));
					}

					commitSquashMessage(sink);
				}
			}
		}

		if (push) {
			if (pushDevelopBranch) {
				pushBranch(develop, remoteTarget, sink);
			}

			if (pushMasterBranch) {
				pushBranch(master, remoteTarget, sink);
			}

			if (!noTag && pushTag) {
				pushTag(tag, remoteTarget, sink);
			}

		}

		finishBranch(rel, master, skipCleanup, keepRemoteRef, keepLocalRef, forceDelete, squash, monitor, sink);
	}

	/**
	 * When we are not finishing the release to master, we need to expose the final release to another base branch.
	 *
	 * @param rel               The release branch
	 * @param develop           The branch the release is based on
	 * @param doSync            Whether to sync the base branch with the remote first
	 * @param noTag             Skip all tag operations
	 * @param tag               The tag to place on the release commit
	 * @param message           Any message for the merges and the tag
	 * @param syncOptions       Options used when preparing the branches
	 * @param monitor           Will be passed to checkout
	 * @param sink              The Sink to receive debug messages
	 * @param push              Flag if changes shall be pushed
	 * @param squash            Squash this release
	 * @param squashInfo        Append info about assorted commits on the squash commit
	 * @param pushDevelopBranch Flag if the base branch must be pushed
	 * @param pushTag           Flag if tag must be pushed
	 * @param skipCleanup       Flag if the release branch is left alone afterwards
	 * @param keepRemoteRef     Flag if remote branch must be kept
	 * @param keepLocalRef      Flag if local branch must be kept
	 * @param forceDelete       Flag if deletion of branch must be done forcibly
	 * @param target            Where to push to
	 * @throws StreamException Wraps internal NorteRex errors and problems
	 */
	private void finishReleaseSecondary(
			@NotNull Ref rel,
			@NotNull Ref develop,
			boolean doSync,
			boolean noTag,
			@NotNull Ref tag,
			@Nullable String message,
			@NotNull SyncOptions syncOptions,
			@NotNull TagOverwritePolicy tagOverwritePolicy,
			@NotNull OperationMonitor monitor,
			@NotNull MessageSink sink,
			boolean push,
			boolean squash,
			boolean squashInfo,
			boolean pushDevelopBranch,
			boolean pushTag,
			boolean skipCleanup,
			boolean keepRemoteRef,
			boolean keepLocalRef,
			boolean forceDelete,
			@Nullable RemoteTarget target
	) throws StreamException {
		if (doSync) {
			syncRemoteBranch(develop, target, sink);
		}

		if (hasRemoteBranch(rel)) {
			prepareBranch(rel, false, syncOptions, sink);
		}

		if (hasRemoteBranch(develop)) {
			prepareBranch(develop, false, syncOptions, sink);
		}

		if (!noTag && isTagOverwriteBlocked(tag, tagOverwritePolicy) && (compareBranches(rel, tag) != 0)) {
			throw new StreamException("Tag already exists and does not point to release branch '" + rel.getName() + "'");
		}

		if (!isAlreadyMerged(rel, develop)) {
			checkout(develop, false, monitor, sink);

			// Merge the release branch down into the fork
			if (!squash)
				operations.merge(rel, true, false, false, message, sink);
			else {
				operations.merge(rel, false, true, true, message, sink);

				if (squashInfo) {
					operations.getContext().setSquashMessage(composeSquashMessage("Merged release branch '" +rel.getName() + "'"));
				}

				commitSquashMessage(sink);
			}
		}

		// With no master involved, the tag goes on the base branch after the merge, or on the
		// release tip when releaseTagOption is set.
		if (!noTag && !isTagOverwriteBlocked(tag, tagOverwritePolicy)) {
			forceBranchTo(
				tag,
				releaseTagOption.getValue() ? rel : develop,
				message,
				sink
			);
		}

		finishBranch(rel, develop, skipCleanup, keepRemoteRef, keepLocalRef, forceDelete, squash, monitor, sink);

		if (push) {
			if (pushDevelopBranch) {
				pushBranch(develop, target, sink);
			}

			if (!noTag && pushTag) {
				pushTag(tag, target, sink);
			}
		}
	}

	private void commitSquashMessage(@NotNull MessageSink output) throws StreamException {
		if (!operations.isNothingStaged()) {
			operations.commit(resolveSquashMessage(null), null, output, ProgressOptions.NONE);
		}
	}

	// MARK: Assertion methods

	private Ref requireExistingBranch(@NotNull Ref branch) throws StreamException {
		Assertions.isTrue(branch.isLocalBranch());

		if (!refExists(branch)) {
			throw new StreamException("Branch '" + branch.getName() + "' does not exist and is required.");
		}

		return branch;
	}

	private Ref requireNewBranch(@NotNull Ref branch) throws StreamException {
		Assertions.isTrue(branch.isLocalBranch());

		if (refExists(branch)) {
			throw new StreamException("Branch '" + branch.getName() + "' already exists. Pick another name.");
		}

		return branch;
	}

	private void requireNewTag(@NotNull Ref tag) throws StreamException {
		Assertions.isTrue(tag.isTag());

		if (refExists(tag)) {
			throw new StreamException("Tag '" + tag.getName() + "' already exists. Pick another name.");
		}

	}

	private void requireCleanWorkingTree() throws DirtyWorkingTreeException {
		if (!operations.isWorkTreeClean()) {
			// The work tree is checked first, so unstaged changes are reported even when the index
			// is also dirty.
			throw new DirtyWorkingTreeException("fatal: Working tree contains unstaged changes. Aborting.");
		} else if (!operations.isIndexClean()) {
			throw new DirtyWorkingTreeException("fatal: Index contains uncommited changes. Aborting.");
		}
	}

	@NotNull
	private Ref requireLocalBranch(@NotNull Ref base) throws StreamException {
		// The base must be a branch and must currently be listed by the node filter. A tag or
		// unknown name is rejected.
		if (!base.isBranch() || !getRefSnapshot().getBranches().contains(base)) {
			throw new StreamException("Base '" + base.getName() + "' needs to be a branch. It does not exist and is required.");
		}

		return base;
	}

	private void requireNoHotfixInProgress() throws StreamException {
		Set<String> branches = hotfixBranches(false);

		if (branches.size() > 0) {
			// Only the first branch of the set is named in the message, and set order decides
			// which one.
			String branch = CollectionUtils.toList(branches).get(0);
			throw new StreamException(
					"There is an existing hotfix branch '" + branch + "'. Finish that one first.",
					"To work with multiple hotfixes at the same time, configure Git config option 'gitflow.multi-hotfix=true'."
			);
		}
	}

	private void requireNoReleaseInProgress() throws StreamException {
		Set<String> rels = releaseBranches(false);

		if (rels.size() > 0) {
			String rel = CollectionUtils.toList(rels).get(0);
			throw new StreamException("There is an existing release branch '" + rel + "'. Finish that one first.", "To work with multiple releases at the same time, configure Git config option 'gitflow.multi-release=true'.");
		}
	}

	private boolean hasRemoteBranch(@NotNull Ref local) {
		Assertions.isTrue(local.isBranch());
		Set<Ref> remotes = getRefSnapshot().getBranches();
		// The tracking branch is preferred. The remote mirror is used only when no tracking branch
		// is configured.
		Ref originBranch = findTrackingRef(local);
		if (originBranch == null) {
			originBranch = findRemoteMirror(local);
		}
		return remotes.contains(originBranch);
	}

	/**
	 * A tag missing from the node filter is never blocked. For an existing tag the policy decides:
	 * true means overwrite (not blocked), false means keep it (blocked), and null throws
	 * UnresolvedPolicyException.
	 */
	private boolean isTagOverwriteBlocked(@NotNull Ref tag, @NotNull TagOverwritePolicy policy) throws UnresolvedPolicyException {
		Assertions.isTrue(tag.isTag());

		if (!getRefSnapshot().getBranches().contains(tag)) {
			return false;
		}

		Boolean overwriteTag = policy.shallOverwriteTag(tag);

		if (overwriteTag == null) {
			throw new UnresolvedPolicyException();
		} else { // True means overwrite it
			return !overwriteTag;
		}
	}


	// MARK: Util methods

	/**
	 * Deletes the remote branch if it exists in remotes
	 *
	 * @param remoteBranch The remote branch to delete
	 */
	private void deleteRemoteBranch(@NotNull Ref remoteBranch, @NotNull MessageSink ui) throws StreamException {
		RemoteRepository repo = remoteBranch.getRemote();
		Set<Ref> remoteBranches = getRefSnapshot().getBranches();

		if (remoteBranches.contains(remoteBranch)) {
			// An empty source in the refspec is git's form for deleting the destination branch on
			// the remote.
			pushRefs(repo, Collections.singletonList(RefSpec.create("", Ref.branch(remoteBranch.getFullName()).getShortName(), false)), false, ui);
		} else {
			ui.report("Trying to delete the remote branch '" + remoteBranch.getName() + "', but it does not exists in '" + repo.getName() + "'");
		}
	}

	private boolean branchExists(@NotNull Ref ref) {
		Assertions.isTrue(ref.isBranch());
		Set<Ref> allBranches = getRefSnapshot().getBranches();

		return allBranches.contains(ref);
	}

	/**
	 * Wrapper for {@link GitFlowOperations#getFlag(String, boolean)} that sets the default-value to <tt>false</tt>.
	 *
	 * @param flag Part of the flag <tt>gitflow.%s</tt>
	 * @return <tt>true</tt> if the property is set to true, <tt>false</tt> otherwise.
	 */
	private boolean getFlag(@NotNull String flag) {
		return getFlag(flag, false);
	}

	/**
	 * Return the value of a Boolean property in Gitflow's Git-Configuration (E.g. gitflow.XYZ)
	 *
	 * @param flag      Part of the flag '<b>gitflow.</b>%s'
	 * @param def       Default-value to use if property is not present
	 * @return The value of the property, <tt>def</tt> if it is not present.
	 */
	@SneakyThrows
	private boolean getFlag(@NotNull String flag, boolean def) {
		StoredConfig config = operations.getContext().getConfig();

		try {
			// Splits at the last dot under the fixed section "gitflow". For example,
			// "feature.finish.no-ff" reads section "gitflow", subsection "feature.finish", name
			// "no-ff". A flag without a dot is read with a null subsection.
			int idx = flag.lastIndexOf(".");
			return config.getBoolean(
					"gitflow",
					(idx >= 0 ? flag.substring(0, idx) : null),
					(idx >= 0 ? flag.substring(idx + 1) : flag),
					def);
		} catch (IllegalArgumentException e) {
			throw new StreamException(e);
		}
	}

	/**
	 * Direct read of bool-values.
	 * The property must start with a section, otherwise we abort
	 *
	 * @param property The property to read from git-config
	 * @return The value of <tt>property</tt> or <tt>false</tt> if value is not present.
	 */
	@SneakyThrows
	private boolean readBooleanSetting(@NotNull String property) {
		StoredConfig config = operations.getContext().getConfig();

		// Splits at the first dot and adds no "gitflow" section. For example,
		// "gitflow.multi-hotfix" reads section "gitflow", name "multi-hotfix". A missing value
		// reads as false.
		int idx = property.indexOf(".");

		// The section part must be non-empty, so a leading dot or a property without any dot is
		// rejected.
		Assertions.isTrue(idx >= 1);

		try {
			return config.getBoolean(property.substring(0, idx), property.substring(idx + 1), false);
		} catch (IllegalArgumentException e) {
			throw new StreamException(e);
		}
	}

	@SneakyThrows
	private void rejectUnsupportedFlag(@NotNull String propertyId) {
		StoredConfig config = operations.getContext().getConfig();

		// Uses the same last-dot split as getFlag. Any value that is present rejects the
		// operation, including "false", because only absence (null) passes.
		int idx = propertyId.lastIndexOf(".");

		String value = config.getString(
				"gitflow",
				idx >= 0 ? propertyId.substring(0, idx) : null,
				idx >= 0 ? propertyId.substring(idx + 1) : propertyId);

		if (value != null) {
			throw new StreamException("Flag '" + propertyId + "' is not supported by the builtin Git-Flow-Operations.");
		}
	}

	private String composeSquashMessage(@NotNull String message) {
		String existingMessage = operations.getContext().getSquashMessage();

		if (existingMessage == null) {
			return message;
		} else {
			// When git's squash text is already present, the label goes right after its header.
			// For example, the result is "Squashed commit of the following:\n\nMerged feature
			// branch 'f'\n\n<commit list>". Any other existing text simply gets the label
			// prepended.
			final String prefix = "Squashed commit of the following:\n\n";
			if (existingMessage.startsWith(prefix)) {
				return prefix + message + "\n\n" + existingMessage.substring(prefix.length());
			}

			return message + "\n\n" + existingMessage;
		}
	}

	@NotNull
	private String resolveSquashMessage(@Nullable String incomingMessage) throws StreamException {
		if (incomingMessage != null) {
			return incomingMessage;
		}
		String m = operations.getContext().getSquashMessage();
		if (m != null) {
			return m;
		}
		throw new StreamException("No squash message is configured");
	}

	private boolean isAlreadyMerged(Ref child, Ref parent) throws StreamException {
		ViewContext ctx = operations.getContext();
		return isAncestorOf(ctx.resolveSha(child), ctx.resolveSha(parent), ctx);
	}

	private boolean isReachableFrom(ShaNames child, Ref parent) throws StreamException {
		ViewContext ctx = operations.getContext();
		return isAncestorOf(ctx.resolveSha(child), ctx.resolveSha(parent), ctx);
	}

	/**
	 * @return 0 if both point to the same commit, 1 if head is an ancestor of release,
	 * 2 if release is an ancestor of head, 3 if they share a merge base, 4 otherwise
	 */
	private int compareBranches(@NotNull Ref head, @NotNull Ref release) throws StreamException {
		ViewContext ctx = operations.getContext();
		ShaSource cHead = ctx.resolveSha(head);
		ShaSource cRel = ctx.resolveSha(release);

		if (Objects.equals(cHead, cRel)) {
			return 0;
		}

		boolean headToRel = isAncestorOf(cHead, cRel, ctx);

		if (headToRel) {
			return 1;
		}

		boolean relToHead = isAncestorOf(cRel, cHead, ctx);

		if (relToHead) {
			return 2;
		}

		ShaSource mergeBase = findMergeBase(cHead, cRel, ctx);

		return mergeBase != null ? 3 : 4;
	}

	private void refreshRemote(@Nullable RemoteTarget target, @NotNull MessageSink sink) {
		if (target == null) {
			return;
		}
		operations.fetch(target, sink, ProgressOptions.NONE);
	}

	/**
	 * Pushes the local branch to its counterpart on the remote
	 * @param local The local branch to push
	 * @param sink Output for logging progress and errors
	 */
	private void pushBranch(@NotNull Ref local, @Nullable RemoteTarget target, @NotNull MessageSink sink) throws StreamException {
		if (target == null) {
			return;
		}
		// When the tracking branch lives on the target remote, the push goes to that tracking
		// branch. Otherwise it goes to a branch of the same name on the target.
		Ref tracking = findTrackingRef(local);

		if ((tracking != null) && RemoteRepository.matches(tracking.getRemote(), target)) {
			RemoteRepository repo = tracking.getRemote();
			List<RefSpec> spec = buildRefspec(local, tracking);

			pushRefs(repo, spec, false, sink);
		} else {
			Ref remoteBranch = Ref.remoteBranch(target.getName(), local.getName());
			pushRefs(target, buildRefspec(local, remoteBranch), false, sink);
		}
	}

	/**
	 * Pushes the tag to the target
	 */
	private void pushTag(@NotNull Ref local, @Nullable RemoteTarget target, @NotNull MessageSink sink) throws StreamException {
		if (target == null) {
			return;
		}

		// Same full name on both sides, not forced, so an existing remote tag with different
		// content makes the push fail.
		pushRefs(target, Collections.singletonList(RefSpec.create(local.getFullName(), local.getFullName(), false)), false, sink);
	}

	/**
	 * Forces the given ref (a tag) to point to the given commit
	 *
	 * @param where     The ref that will be moved, nothing happens if null
	 * @param to        The commit to which the ref will be moved
	 * @param message   If a message is passed, it is used to tag the commit
	 * @param output    Where to log output
	 * @throws StreamException Error while writing to git
	 */
	private void forceBranchTo(@Nullable Ref where, @NotNull ShaNames to, @Nullable String message, @NotNull MessageSink output) throws StreamException {
		// A null tag makes this a no-op. The move is forced, so an existing tag is replaced.
		if (where == null) {
			return;
		}

		operations.tag(where.getFullName(), to, true, message, output);
	}

	/**
	 * Pushes the RefSpecs to the given remote
	 *
	 * @param remote The remote to push to
	 * @param refSpecs The specs to push
	 * @param forced If the refSpecs must be forced
	 * @param ui The outputSink used for messaging
	 * @throws StreamException Throws wrapped errors
	 */
	private void pushRefs(RemoteTarget remote, List<RefSpec> refSpecs, boolean forced, MessageSink ui) throws StreamException {
		boolean failed;
		failed = operations.push(remote, refSpecs, forced, ui, ProgressOptions.NONE);

		// A failed push becomes an exception, so callers never continue after a partial push.
		if (failed) {
			throw new StreamException("Pushing to " + remote + " has failed.");
		}
	}

	private void requireHotfixBranch(Ref b) throws HintedException {
		if (!b.getName().startsWith(gitFlowConfig.getHotfixPrefix())){
			throw new HintedException("Branch '" + b.getName() + "' is no hotfix-branch.", "You have to be on a hotfix-branch to finish a hotfix.");
		}
	}

	private void requireReleaseBranch(Ref b) throws HintedException {
		if (!b.getName().startsWith(gitFlowConfig.getReleasePrefix())){
			throw new HintedException("Branch '" + b.getName() + "' is no release-branch.", "You have to be on a release-branch to finish a release.");
		}
	}

	/**
	 * Rebases the feature branch onto the develop branch or merges develop into it
	 * @param feature The feature branch
	 * @param develop The develop branch
	 * @param rebase Rebase if set, otherwise merge
	 * @param previousBase The previous base to rebase from, can be null
	 * @param operations The operations to use
	 * @param monitor Passed to checkout
	 * @param sink Where to log output
	 * @throws StreamException Wraps internal NorteRex errors and problems
	 */
	private void rebaseFeatureOnto(
			@NotNull Ref feature,
			@NotNull Ref develop,
			boolean rebase,
			@Nullable ShaSource previousBase,
			@NotNull BranchOperations operations,
			@NotNull OperationMonitor monitor,
			@NotNull MessageSink sink) throws StreamException {
		if (rebase) {
			operations.rebase(feature, previousBase, develop, false, sink, ProgressOptions.NONE, ProgressMonitor.NONE);

			BranchPair pair = findRecordedBase(feature);
			Ref mainBranch = pair != null ? pair.first() : null;
			ShaSource oldHead = pair != null ? pair.second() : null;

			// The base is recorded anew as develop only when HEAD is attached, the
			// recorded main branch (if any) is this develop, and the recorded head (if any)
			// matches the base used for the rebase.
			if (!operations.getContext().isDetached() && (mainBranch == null || Objects.equals(develop, mainBranch)) &&
					(oldHead == null || previousBase == null || Objects.equals(previousBase, oldHead))) {
				recordBase(feature, develop, true);
			}

			Ref tracking = findTrackingRef(feature);

			if (tracking != null) {
				recordBranchHeads(feature, operations.getContext().resolveSha(feature), operations.getContext().resolveSha(tracking));
			}
		} else {
			checkout(feature, false, monitor, sink);
			operations.merge(develop, true, true, false, null, sink);
		}
	}

	/**
	 * Pushes the base branch if requested, leaves the finished branch and cleans it up
	 * @param rel The finished branch
	 * @param develop The branch it was merged into
	 * @param push Whether to push the base branch
	 * @throws StreamException Wraps internal NorteRex errors and problems
	 */
	private void cleanUpBranch(
			Ref rel, Ref develop,
			boolean push,
			boolean skipCleanup,
			boolean keepRemoteRef,
			boolean keepLocalRef,
			boolean forceDelete,
			boolean squash,
			@NotNull OperationMonitor monitor,
			@NotNull MessageSink sink) throws StreamException {
		// The merge must have left no staged or unstaged changes before pushing and leaving the
		// branch.
		requireCleanWorkingTree();

		if (push) {
			pushBranch(develop, remoteTargetsFor(develop), sink);
		}

		Ref current = operations.getContext().getCurrentBranch();

		if ((current == null) || !current.equals(rel)) {
			operations.checkout(develop, null, false, true, monitor, sink, ProgressOptions.NONE);
		}

		finishBranch(rel, develop, skipCleanup, keepRemoteRef, keepLocalRef, forceDelete, squash, monitor, sink);
	}

	private void finishBranch(Ref rel, Ref develop, boolean skipCleanup, boolean keepRemoteRef, boolean keepLocalRef, boolean forceDelete, boolean squash, @NotNull OperationMonitor monitor, @NotNull MessageSink sink) throws StreamException {

		if (!skipCleanup) {
			if (!keepRemoteRef) {
				Ref remote = findRemoteBranchOf(rel);
				if (remote != null) {
					deleteRemoteBranch(remote, sink);
				}
			}

			if (!keepLocalRef) {
				// The current branch cannot be deleted, so HEAD moves to the target branch first.
				if (rel.equals(operations.getContext().getCurrentBranch())) {
					// Leave the branch before deleting it
					checkout(develop, false, monitor, sink);
				}

				if (forceDelete) {
					operations.deleteBranch(rel, sink);
				} else if (!squash) {
					operations.deleteBranch(rel, sink);
				} else {
					operations.deleteBranch(rel, sink);
				}
			}

			// Runs only after the deletions above. The stored reference is removed only once
			// neither the local nor the remote branch remains.
			if (!hasRemoteBranch(rel) && !branchExists(rel)) {
				removeStaleRef(rel);
			}
		}
	}

	private void requireFeatureBranch(Ref feature) throws HintedException {
		if (!feature.getName().startsWith(gitFlowConfig.getFeaturePrefix())) {
			throw new HintedException("Branch '" + feature.getName() + "' is no feature-branch.", "You have to be on a feature-branch to finish a feature.");
		}
	}

	/**
	 * Reads the given Gitflow-File and returns its content without trailing or leading whitespace
	 *
	 * @param fileName Name of the file without path
	 * @return The content or null if the file does not exist
	 * @throws StreamException Wraps all IO-Errors from reading the file or if the file can't be accessed
	 */
	@Nullable
	private String readGitflowFile(@NotNull String fileName) throws StreamException {

		try {
			File workTreeDir = operations.getContext().getWorkTreeDir();

			// The state files live in a ".gitflow" folder directly under the work tree. A missing
			// folder or file reads as null.
			File gitDir = new File(workTreeDir, ".gitflow");

			if (!gitDir.isDirectory()) {
				return null;
			}

			File file = new File(gitDir, fileName);

			if (!file.isFile()) {
				return null;
			}

			byte[] data;
			try  (FileInputStream in = new FileInputStream(file)) {
				data = FileUtil.readAllBytes(in);
			}

			// Decoded as UTF-8 and trimmed, so the newline written by writeGitflowFile does not
			// end up in the branch name.
			return new String(data, StandardCharsets.UTF_8).trim();
		} catch (IOException e) {
			throw new StreamException(e);
		}
	}

	private void writeGitflowFile(@NotNull String fileName, @NotNull String content) throws StreamException {
		File workTreeDir = operations.getContext().getWorkTreeDir();

		File gitDir = new File(workTreeDir, ".gitflow");

		try {
			if (!gitDir.isDirectory()) {
				FileUtil.mkdirsOrThrow(gitDir);
			}

			File newFile = new File(gitDir, fileName);

			// FileOutputStream truncates, so an existing file is replaced rather than appended to.
			try (OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(newFile), StandardCharsets.UTF_8)) {
				out.write(content);
			}
		} catch (IOException e) {
			throw new StreamException(e);
		}
	}

	private void deleteGitflowFile(@NotNull String fileName) throws StreamException {
		try {
			File workTreeDir = operations.getContext().getWorkTreeDir();

			File gitDir = new File(workTreeDir, ".gitflow");

			// Deleting an absent folder or file is a no-op. Only a failed delete of an existing
			// file raises an error.
			if (!gitDir.isDirectory()) {
				return;
			}

			File f = new File(gitDir, fileName);

			if (!f.isFile()) {
				return;
			}

			FileUtil.deleteOrThrow(f);
		} catch (Exception e) {
			throw new StreamException(e);
		}
	}

	private static List<RefSpec> buildRefspec(Ref source, Ref remoteBranch) {
		// The destination must be a remote branch. Its short local name becomes the target of the
		// push.
		Assertions.isTrue(remoteBranch.isRemoteBranch(false));

		return Collections.singletonList(RefSpec.create(source.getShortName(), Ref.branch(remoteBranch.getFullName()).getShortName(), false));
	}

	private static String conflictResolutionHint() {
		return "Resolve these conflicts (using Query|Conflict Solver), commit the resolution and invoke Finish again.";
	}

	/**
	 * Both develop and master must be found on the required remote, otherwise null is returned.
	 * Remote branches without a remote part are skipped and logged.
	 */
	private static @Nullable BranchPair findRemoteBranchPair(GitFlowConfig config, RemoteBranchName requiredRemote, Set<Ref> branches) {
		Ref originDevelop = null;
		Ref originMaster = null;
		for (Ref remote : branches) {
			if (!remote.isRemoteBranch(false)) {
				continue;
			}

			RemoteRepository repo = remote.getRemotePart();
			if (repo == null) {
				LOG.debug("Remote branch '" + remote + "' has no remote-part.");
				continue;
			}

			if (!Objects.equals(repo.getName(), requiredRemote.getName())) {
				continue;
			}

			if (remote.getFullName().equals(config.getRemoteDevelopName())) {
				originDevelop = remote;
			} else if (remote.getFullName().equals(config.getRemoteMasterName())) {
				originMaster = remote;
			}
		}
		return (originDevelop != null) && (originMaster != null) ? new BranchPair(originDevelop, originMaster) : null;
	}

	private static boolean isAncestorOf(ShaSource prev, ShaSource next, ViewContext ctx) throws UnresolvedPolicyException {
		AncestryChecker ancestryChecker = AncestryChecker.forContext(ctx);
		ancestryChecker.setTarget(next);
		ancestryChecker.setSource(prev);

		return ancestryChecker.isAncestor(ProgressMonitor.NONE);
	}

	private static @Nullable ShaSource findMergeBase(ShaSource head, ShaSource target, ViewContext ctx) throws UnresolvedPolicyException {
		return AncestryChecker.findMergeBase(head, target, ctx.getRepository(), ProgressMonitor.NONE);
	}

	private static boolean hasUnresolvedConflicts(@NotNull ViewContext ctx) {
		ConflictStatus status = ctx.getConflictStatus(true);

		// A null conflict status counts as no conflicts.
		return status != null && status.getState().isConflicted();
	}

}
