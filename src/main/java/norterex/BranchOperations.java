package norterex;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jgit.api.CheckoutCommand;
import org.eclipse.jgit.api.CheckoutResult;
import org.eclipse.jgit.api.CommitCommand;
import org.eclipse.jgit.api.CreateBranchCommand;
import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.MergeCommand;
import org.eclipse.jgit.api.MergeResult;
import org.eclipse.jgit.api.Status;
import org.eclipse.jgit.api.errors.GitAPIException;
import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.PersonIdent;
import org.eclipse.jgit.lib.RefUpdate;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.lib.RepositoryState;
import org.eclipse.jgit.lib.StoredConfig;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.submodule.SubmoduleWalk;
import org.eclipse.jgit.transport.PushResult;
import org.eclipse.jgit.transport.RemoteRefUpdate;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The repository operations Git-Flow is made of, carried out on one repository: with JGit, and
 * with the git executable where JGit can't (rebasing onto another base, aborting a stopped
 * rebase or merge).
 */
public class BranchOperations {
	/**
	 * Work run by {@link #runTask(Task, String, boolean, MessageSink, ProgressOptions, ConflictPolicy, DialogHost)}.
	 */
	public interface Task {
		void run(@NotNull MessageSink sink, @NotNull ViewContext context) throws StreamException;
	}

	private static final Logger LOG = LoggerFactory.getLogger("norterex.gitflow");

	@NotNull
	private final ViewContext context;

	public BranchOperations(@NotNull ViewContext context) {
		this.context = context;
	}

	@NotNull
	public ViewContext getContext() {
		return context;
	}

	/**
	 * The repository's remotes, in the order of its configuration.
	 */
	@NotNull
	public List<RemoteRepository> getRemotes() {
		final List<RemoteRepository> remotes = new ArrayList<>();
		for (String name : context.getConfig().getSubsections("remote")) {
			remotes.add(new RemoteRepository(name));
		}
		return remotes;
	}

	/**
	 * Creates the branch.
	 *
	 * @param startPoint where it starts, HEAD if null
	 * @param force      whether an existing branch of that name is reset to the start point
	 */
	public void createBranch(@NotNull Ref branch, @Nullable ShaNames startPoint, boolean force, @NotNull MessageSink sink) throws StreamException {
		try {
			git().branchCreate()
					.setName(branch.getName())
					.setStartPoint(startPoint != null ? startPoint.getFullSha() : Constants.HEAD)
					.setForce(force)
					.setUpstreamMode(CreateBranchCommand.SetupUpstreamMode.NOTRACK)
					.call();
		} catch (GitAPIException e) {
			throw failure("Creating branch '" + branch.getName() + "' failed", e);
		}
		sink.report("Created branch '" + branch.getName() + "'" + (startPoint != null ? " from '" + startPoint.getShortSha() + "'." : "."));
	}

	/**
	 * Makes upstream the branch's upstream (tracked) branch.
	 */
	public void setUpstream(@NotNull Ref branch, @NotNull Ref upstream, @NotNull MessageSink sink) throws StreamException {
		final StoredConfig config = context.getConfig();
		final RemoteRepository remote = upstream.getRemotePart();
		config.setString("branch", branch.getName(), "remote", remote != null ? remote.getName() : ".");
		config.setString("branch", branch.getName(), "merge", remote != null ? Ref.branch(upstream.getFullName()).getFullName() : upstream.getFullName());
		save(config);
		sink.report("Branch '" + branch.getName() + "' set up to track '" + upstream.getName() + "'.");
	}

	/**
	 * Rebases the branch onto another, as git rebase does; the branch is checked out afterwards.
	 *
	 * @param upstream the commit after which the branch's own commits start; if null, all of its
	 *                 commits that onto lacks are rebased
	 * @param preserveMerges whether merge commits are rebased too
	 */
	public void rebase(@NotNull Ref branch, @Nullable ShaSource upstream, @NotNull Ref onto, boolean preserveMerges, @NotNull MessageSink sink,
	                  @NotNull ProgressOptions options, @NotNull ProgressMonitor monitor) throws StreamException {
		if (monitor.isCancelled()) {
			throw new StreamException("Cancelled.");
		}
		final List<String> args = new ArrayList<>();
		args.add("rebase");
		if (preserveMerges) {
			args.add("--rebase-merges");
		}
		if (upstream != null) {
			args.add("--onto");
			args.add(onto.getFullName());
			args.add(upstream.getSha());
		} else {
			args.add(onto.getFullName());
		}
		// the short name checks the branch out, not its commit
		args.add(branch.getName());
		runGit(args, sink);
	}

	/**
	 * Sets the ref to the target; HEAD and a local branch as target make HEAD point to the branch.
	 *
	 * @param reflogMessage what the reflog tells, a default if null
	 */
	public void updateRef(@NotNull Ref ref, @NotNull ShaSource target, @Nullable String reflogMessage, @NotNull MessageSink sink) throws StreamException {
		final String message = reflogMessage != null ? reflogMessage : "gitflow: " + ref.getName() + " to " + target.getSha();
		try {
			final RefUpdate.Result result;
			if (ref.equals(Ref.HEAD) && target instanceof Ref && ((Ref) target).isLocalBranch()) {
				final RefUpdate update = repository().updateRef(Constants.HEAD);
				update.setRefLogMessage(message, false);
				result = update.link(((Ref) target).getFullName());
				sink.report("HEAD is now on branch '" + ((Ref) target).getName() + "'.");
			} else {
				final RefUpdate update = repository().updateRef(ref.getFullName());
				update.setNewObjectId(resolve(target.getSha()));
				update.setRefLogMessage(message, false);
				update.setForceUpdate(true);
				result = update.update();
				sink.report("Moved '" + ref.getName() + "' to " + ShortSha.shorten(update.getNewObjectId().name()) + ".");
			}
			switch (result) {
				case NEW:
				case FORCED:
				case FAST_FORWARD:
				case NO_CHANGE:
					return;
				default:
					throw new StreamException("Moving '" + ref.getName() + "' failed: " + result);
			}
		} catch (IOException e) {
			throw new StreamException(e);
		}
	}

	/**
	 * Merges the source into the current branch.
	 *
	 * @param commit      whether a (merge) commit is made
	 * @param fastForward whether the branch may just be fast-forwarded; otherwise there is always
	 *                    a merge commit
	 * @param squash      whether the changes are only staged, with a squash message, as git merge
	 *                    --squash does
	 * @param message     of the merge commit, Git's default if null
	 */
	public void merge(@NotNull Ref source, boolean commit, boolean fastForward, boolean squash, @Nullable String message, @NotNull MessageSink sink)
			throws StreamException {
		try {
			final org.eclipse.jgit.lib.Ref ref = repository().exactRef(source.getFullName());
			final MergeCommand merge = git().merge()
					.setCommit(commit)
					.setSquash(squash)
					.setFastForward(fastForward ? MergeCommand.FastForwardMode.FF : MergeCommand.FastForwardMode.NO_FF);
			if (ref != null) {
				// an annotated tag merges the commit it tags
				merge.include(repository().getRefDatabase().peel(ref));
			} else {
				merge.include(resolve(source.getSha()));
			}
			if (message != null) {
				merge.setMessage(message);
			}
			final MergeResult result = merge.call();
			if (result.getMergeStatus() == MergeResult.MergeStatus.CONFLICTING) {
				throw new StreamException("Merging '" + source.getName() + "' stopped on conflicts in: " + String.join(", ", result.getConflicts().keySet()));
			}
			if (!result.getMergeStatus().isSuccessful()) {
				throw new StreamException("Merging '" + source.getName() + "' failed: " + result.getMergeStatus()
						+ (result.getFailingPaths() != null ? " " + result.getFailingPaths().keySet() : ""));
			}
			sink.report("Merged '" + source.getName() + "': " + result.getMergeStatus() + ".");
		} catch (IOException e) {
			throw new StreamException(e);
		} catch (GitAPIException e) {
			throw failure("Merging '" + source.getName() + "' failed", e);
		}
	}

	/**
	 * Commits what is staged; a squash message left behind is removed.
	 *
	 * @param author the author, the configured user if null
	 */
	public void commit(@NotNull String message, @Nullable PersonIdent author, @NotNull MessageSink sink, @NotNull ProgressOptions options) throws StreamException {
		final RevCommit commit;
		try {
			final CommitCommand command = git().commit().setMessage(message);
			if (author != null) {
				command.setAuthor(author);
			}
			commit = command.call();
			repository().writeSquashCommitMsg(null);
		} catch (IOException e) {
			throw new StreamException(e);
		} catch (GitAPIException e) {
			throw failure("Committing failed", e);
		}
		sink.report("Committed " + ShortSha.shorten(commit.name()) + ".");
	}

	/**
	 * Deletes the local branch, whether it is merged or not.
	 */
	public void deleteBranch(@NotNull Ref branch, @NotNull MessageSink sink) throws StreamException {
		try {
			git().branchDelete().setBranchNames(branch.getFullName()).setForce(true).call();
		} catch (GitAPIException e) {
			throw failure("Deleting branch '" + branch.getName() + "' failed", e);
		}
		sink.report("Deleted branch '" + branch.getName() + "'.");
	}

	/**
	 * Runs the task; if it fails and left a merge or rebase stopped on conflicts, the policy
	 * decides whether that stays for the user to resolve or is aborted.
	 *
	 * @param title      names the task in messages and dialogs
	 * @param showErrors whether a failure is shown in an error dialog over the host instead of
	 *                   being thrown
	 */
	public void runTask(@NotNull Task task, @NotNull String title, boolean showErrors, @NotNull MessageSink sink, @NotNull ProgressOptions options,
	                  @NotNull ConflictPolicy policy, @NotNull DialogHost host) throws StreamException {
		try {
			task.run(sink, context);
		} catch (StreamException e) {
			LOG.warn(title + " failed: " + e.getMessage(), e);
			final boolean stopped = context.getConflictStatus(true) != null;
			if (stopped && policy == ConflictPolicy.ABORT) {
				abortStoppedOperation(sink);
				sink.report(title + " stopped on conflicts and was aborted.");
			} else if (stopped) {
				sink.report(title + " stopped on conflicts: resolve them and continue.");
			}
			if (!showErrors) {
				throw e;
			}
			UiThread.asyncExec(() -> MessageDialogs.showError("gitflow.taskFailed", title, Strings.isNullOrEmpty(e.getMessage()) ? title + " failed." : e.getMessage(),
					e.getHint(), false, host));
		}
	}

	/**
	 * Fetches from the remote.
	 *
	 * @return whether it failed (the sink was told why)
	 */
	public boolean fetch(@NotNull RemoteTarget remote, @NotNull MessageSink sink, @NotNull ProgressOptions options) {
		try {
			git().fetch().setRemote(remote.getName()).call();
			sink.report("Fetched from '" + remote.getName() + "'.");
			return false;
		} catch (GitAPIException e) {
			LOG.warn("Fetching from " + remote.getName() + " failed", e);
			sink.report("Fetching from '" + remote.getName() + "' failed: " + e.getMessage());
			return true;
		}
	}

	/**
	 * Pushes to the remote. A short source names a local ref; a destination not starting with
	 * refs/ is a branch.
	 *
	 * @return whether it failed (the sink was told why)
	 */
	public boolean push(@NotNull RemoteTarget remote, @NotNull List<RefSpec> refSpecs, boolean force, @NotNull MessageSink sink,
	                     @NotNull ProgressOptions options) {
		try {
			final List<org.eclipse.jgit.transport.RefSpec> specs = new ArrayList<>();
			for (RefSpec spec : refSpecs) {
				String source = spec.getSource();
				if (!source.isEmpty()) {
					final org.eclipse.jgit.lib.Ref ref = repository().findRef(source);
					source = ref != null ? ref.getName() : source;
				}
				final String destination = spec.getDestination().startsWith("refs/") ? spec.getDestination() : Constants.R_HEADS + spec.getDestination();
				specs.add(new org.eclipse.jgit.transport.RefSpec((spec.isForce() ? "+" : "") + source + ":" + destination));
			}
			boolean failed = false;
			for (PushResult result : git().push().setRemote(remote.getName()).setRefSpecs(specs).setForce(force).call()) {
				for (RemoteRefUpdate update : result.getRemoteUpdates()) {
					switch (update.getStatus()) {
						case OK:
							sink.report((update.isDelete() ? "Deleted '" : "Pushed '") + update.getRemoteName() + "' on '" + remote.getName() + "'.");
							break;
						case UP_TO_DATE:
							sink.report("'" + update.getRemoteName() + "' on '" + remote.getName() + "' is up to date.");
							break;
						default:
							failed = true;
							sink.report("Pushing '" + update.getRemoteName() + "' to '" + remote.getName() + "' failed: " + update.getStatus()
									+ (update.getMessage() != null ? " (" + update.getMessage() + ")" : ""));
					}
				}
			}
			return failed;
		} catch (IOException | GitAPIException e) {
			LOG.warn("Pushing to " + remote.getName() + " failed", e);
			sink.report("Pushing to '" + remote.getName() + "' failed: " + e.getMessage());
			return true;
		}
	}

	/**
	 * Tags the commit.
	 *
	 * @param name    the tag's name, with or without refs/tags/
	 * @param force   whether an existing tag of that name is replaced
	 * @param message makes it an annotated tag; a lightweight one if null
	 */
	public void tag(@NotNull String name, @NotNull ShaNames target, boolean force, @Nullable String message, @NotNull MessageSink sink) throws StreamException {
		final String tagName = name.startsWith(Constants.R_TAGS) ? name.substring(Constants.R_TAGS.length()) : name;
		try (RevWalk walk = new RevWalk(repository())) {
			final RevCommit commit = walk.parseCommit(resolve(target.getFullSha()));
			git().tag()
					.setName(tagName)
					.setObjectId(commit)
					.setForceUpdate(force)
					.setAnnotated(message != null)
					.setMessage(message)
					.call();
			sink.report("Tagged " + ShortSha.shorten(commit.name()) + " as '" + tagName + "'.");
		} catch (IOException e) {
			throw new StreamException(e);
		} catch (GitAPIException e) {
			throw failure("Tagging '" + tagName + "' failed", e);
		}
	}

	/**
	 * Checks the branch out.
	 *
	 * @param startPoint   where a created branch starts, HEAD if null
	 * @param create       whether the branch is created first
	 * @param keepChanges  whether local changes are kept (a checkout they conflict with fails);
	 *                     otherwise they are discarded
	 */
	public void checkout(@NotNull Ref branch, @Nullable ShaNames startPoint, boolean create, boolean keepChanges, @NotNull OperationMonitor monitor,
	                  @NotNull MessageSink sink, @NotNull ProgressOptions options) throws StreamException {
		if (monitor.isCancelled()) {
			throw new StreamException("Cancelled.");
		}
		if (!create && branch.equals(context.getCurrentBranch())) {
			sink.report("Already on '" + branch.getName() + "'.");
			return;
		}
		try {
			final CheckoutCommand checkout = git().checkout()
					.setName(create ? branch.getName() : branch.getFullName())
					.setCreateBranch(create)
					.setForced(!keepChanges);
			if (create && startPoint != null) {
				checkout.setStartPoint(startPoint.getFullSha());
			}
			checkout.call();
			if (checkout.getResult().getStatus() != CheckoutResult.Status.OK) {
				throw new StreamException("Checking out '" + branch.getName() + "' failed: " + checkout.getResult().getStatus()
						+ " " + checkout.getResult().getConflictList());
			}
		} catch (GitAPIException e) {
			throw failure("Checking out '" + branch.getName() + "' failed", e);
		}
		sink.report("Switched to branch '" + branch.getName() + "'.");
	}

	/**
	 * Checks the current branch out again, so index and working tree are those of HEAD where
	 * they have no changes of their own.
	 */
	public void checkoutCurrentBranch(@NotNull OperationMonitor monitor, @NotNull MessageSink sink) throws StreamException {
		final Ref current = context.getCurrentBranch();
		if (current != null) {
			checkout(current, null, false, true, monitor, sink, ProgressOptions.NONE);
		}
	}

	/**
	 * Whether the index holds nothing to commit: what was staged is committed already. The
	 * Git-Flow operations commit a squash merge only while this is false.
	 */
	public boolean isNothingStaged() {
		return isIndexClean();
	}

	/**
	 * Whether the tracked files have no unstaged changes (untracked files don't count).
	 */
	public boolean isWorkTreeClean() {
		final Status status = status();
		return status.getModified().isEmpty() && status.getMissing().isEmpty() && status.getConflicting().isEmpty();
	}

	/**
	 * Whether the index matches HEAD.
	 */
	public boolean isIndexClean() {
		final Status status = status();
		return status.getAdded().isEmpty() && status.getChanged().isEmpty() && status.getRemoved().isEmpty();
	}

	@NotNull
	private Status status() {
		try {
			return git().status().setIgnoreSubmodules(SubmoduleWalk.IgnoreSubmoduleMode.ALL).call();
		} catch (GitAPIException e) {
			throw new IllegalStateException("Reading the status failed: " + e.getMessage(), e);
		}
	}

	/**
	 * Aborts the rebase or merge that stopped on conflicts, with the git executable.
	 */
	private void abortStoppedOperation(@NotNull MessageSink sink) throws StreamException {
		final RepositoryState state = repository().getRepositoryState();
		final List<String> args = new ArrayList<>();
		if (state.isRebasing()) {
			args.add("rebase");
			args.add("--abort");
		} else {
			// also undoes a squash merge, which leaves no MERGE_HEAD
			args.add("reset");
			args.add("--merge");
		}
		runGit(args, sink);
	}

	/**
	 * Runs the git executable in the working tree; each line it prints goes to the sink.
	 */
	private void runGit(@NotNull List<String> args, @NotNull MessageSink sink) throws StreamException {
		final List<String> command = new ArrayList<>(List.of("git", "-c", "core.editor=true"));
		command.addAll(args);
		final ProcessBuilder builder = new ProcessBuilder(command).directory(context.getWorkTreeDir()).redirectErrorStream(true);
		builder.environment().put("GIT_EDITOR", "true");
		builder.environment().put("GIT_TERMINAL_PROMPT", "0");
		final StringBuilder output = new StringBuilder();
		try {
			final Process process = builder.start();
			process.getOutputStream().close();
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
				for (String line = reader.readLine(); line != null; line = reader.readLine()) {
					output.append(line).append('\n');
					sink.report(line);
				}
			}
			final int exitCode = process.waitFor();
			if (exitCode != 0) {
				throw new StreamException("git " + String.join(" ", args) + " failed (" + exitCode + "): " + output.toString().trim());
			}
		} catch (IOException e) {
			throw new StreamException("Could not run git: " + e.getMessage(), e);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new StreamException("git " + String.join(" ", args) + " was interrupted", e);
		}
	}

	@NotNull
	private ObjectId resolve(@NotNull String revision) throws StreamException {
		try {
			final ObjectId id = repository().resolve(revision + "^{commit}");
			if (id == null) {
				throw new StreamException("'" + revision + "' is no commit.");
			}
			return id;
		} catch (IOException e) {
			throw new StreamException(e);
		}
	}

	private static void save(@NotNull StoredConfig config) throws StreamException {
		try {
			config.save();
		} catch (IOException e) {
			throw new StreamException(e);
		}
	}

	@NotNull
	private static StreamException failure(@NotNull String what, @NotNull GitAPIException e) {
		return new StreamException(what + ": " + e.getMessage(), e);
	}

	@NotNull
	private Repository repository() {
		return context.getRepository();
	}

	@NotNull
	private Git git() {
		return Git.wrap(context.getRepository());
	}
}
