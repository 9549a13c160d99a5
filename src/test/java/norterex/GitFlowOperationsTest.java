/*
 * Runs each Git-Flow job of GitFlowOperations against real repositories: before every test a bare
 * origin gets master and develop (both at one "Initial" commit) pushed from a seed repository, and
 * a clone named work is opened through JGit. Setup commits, config changes and branch-name checks
 * go through the git executable, while commit, ref and ancestry checks go through the JGit
 * Repository. Every operation reports to one sink that appends to the messages list. Tests that
 * need initialised Git-Flow start from initialized(), which leaves work on develop.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.storage.file.FileRepositoryBuilder;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Git-Flow on a repository with a bare origin, made with the git executable: one test per job,
 * then the rules.
 */
class GitFlowOperationsTest {

	/**
	 * A tag policy that answers false for whichever tag it is given; every release and hotfix
	 * finish here receives it.
	 */
	private static final TagOverwritePolicy KEEP_TAGS = tag -> false;

	@TempDir
	Path dir;
	private File work;
	private Repository repository;
	private final List<String> messages = new ArrayList<>();
	/**
	 * Each message the operations send is appended to messages, in order of arrival.
	 */
	private final MessageSink sink = messages::add;

	@BeforeEach
	void createRepositories() throws Exception {
		final File seed = dir.resolve("seed").toFile();
		// The bare origin's default branch is set to master so the clone below checks out master.
		git(dir.toFile(), "init", "-q", "--bare", "-b", "master", "origin.git");
		git(dir.toFile(), "init", "-q", "-b", "master", "seed");
		configureUser(seed);
		commit(seed, "README", "readme\n", "Initial");
		// develop starts at the same commit as master, so both remote branches point at "Initial"
		// after the push.
		git(seed, "branch", "develop");
		git(seed, "remote", "add", "origin", dir.resolve("origin.git").toString());
		git(seed, "push", "-q", "origin", "master", "develop");
		work = dir.resolve("work").toFile();
		// After the clone, work has a local master tracking origin/master, while develop exists
		// only as origin/develop until initBranches creates it.
		git(dir.toFile(), "clone", "-q", dir.resolve("origin.git").toString(), "work");
		configureUser(work);
		// setMustExist(true) makes build() fail instead of creating a repository if work is not
		// one already.
		repository = new FileRepositoryBuilder().setWorkTree(work).setMustExist(true).build();
	}

	@AfterEach
	void close() {
		// Each test opens a new Repository in createRepositories, so each one is closed here.
		repository.close();
	}

	@Test
	void initCreatesDevelopAndMasterWithUpstreams() throws Exception {
		// HEAD is detached first because git refuses to delete the checked-out branch; with master
		// gone, initBranches has to create both local branches from origin.
		git(work, "checkout", "-q", "--detach");
		git(work, "branch", "-q", "-D", "master");
		operations().initBranches(sink);
		assertEquals(sha("origin/develop"), sha("develop"));
		assertEquals(sha("origin/master"), sha("master"));
		// The @{upstream} suffix resolves to the tracking branch, so these checks prove
		// initBranches set upstreams, not only created the branches.
		assertEquals("origin/develop", git(work, "rev-parse", "--abbrev-ref", "develop@{upstream}"));
		assertEquals("origin/master", git(work, "rev-parse", "--abbrev-ref", "master@{upstream}"));
		assertEquals("develop", git(work, "config", "gitflow.branch.develop"));
		assertEquals("feature/", git(work, "config", "gitflow.prefix.feature"));
	}

	@Test
	void featureFinishedInMergeModeLeavesNoFastForwardMerge() throws Exception {
		final GitFlowOperations flow = initialized();
		final Ref feature = flow.startFeature("f1", null, SyncOptions.STRICT, ProgressMonitor.NONE, sink);
		assertEquals("feature/f1", git(work, "rev-parse", "--abbrev-ref", "HEAD"));
		final String featureTip = commit(work, "f1.txt", "f1\n", "Feature 1");
		// develop has no own commits here, so a plain merge could fast-forward; the test passes
		// only if the MERGE mode makes a real merge commit.
		flow.finishFeature(feature, null, FinishMode.MERGE, true, false, SyncOptions.STRICT, ProgressMonitor.NONE, sink);
		assertEquals("develop", git(work, "rev-parse", "--abbrev-ref", "HEAD"));
		final RevCommit merge = commit("develop");
		assertEquals(2, merge.getParentCount());
		// Parent 0 is develop's old tip and parent 1 the merged feature tip, so this ties the
		// merge to the feature commit.
		assertEquals(featureTip, merge.getParent(1).name());
		assertFalse(exists("refs/heads/feature/f1"));
	}

	@Test
	void releaseFinishedIsTaggedOnMastersMergeAndMergedIntoDevelop() throws Exception {
		final GitFlowOperations flow = initialized();
		final Ref release = flow.startRelease("1.0", null, false, SyncOptions.STRICT, ProgressMonitor.NONE, sink);
		commit(work, "VERSION", "1.0\n", "Version 1.0");
		// Tags "1.0" with message "Release 1.0", using the default base (master) and keeping any
		// existing tag.
		flow.finishRelease(release, false, true, null, true, false, "Release 1.0", SyncOptions.STRICT, KEEP_TAGS, ProgressMonitor.NONE, sink);
		// The ^{commit} suffix peels an annotated tag object to the commit it points at, so tag
		// and branch IDs compare equal.
		assertEquals(sha("master"), sha("1.0^{commit}"));
		assertEquals(2, commit("master").getParentCount());
		// isMergedInto is true when master's tip is reachable from develop, i.e. the tagged merge
		// was merged back.
		assertTrue(isAncestor("master", "develop"));
		assertFalse(exists("refs/heads/release/1.0"));
	}

	@Test
	void releaseOnSupportFinishedWithSquashGivesTheBaseOneCommit() throws Exception {
		final GitFlowOperations flow = initialized();
		flow.startSupport("1.x", null, false, ProgressMonitor.NONE, sink);
		final String baseTip = sha("support/1.x");
		// The release is based on support/1.x instead of the default, so the finish must land on
		// the support branch and not on master.
		final Ref release = flow.startRelease("1.1", Ref.branch("support/1.x"), false, SyncOptions.STRICT, ProgressMonitor.NONE, sink);
		commit(work, "a.txt", "a\n", "A");
		commit(work, "b.txt", "b\n", "B");
		// The squash flag is set through git config after the flow was built, so finishRelease
		// picks it up from the repository config at finish time.
		git(work, "config", "gitflow.release.finish.squash", "true");
		flow.finishRelease(release, false, false, null, true, false, null, SyncOptions.STRICT, KEEP_TAGS, ProgressMonitor.NONE, sink);
		final RevCommit squashed = commit("support/1.x");
		// Two release commits A and B end up as one commit on support/1.x whose single parent is
		// the branch's old tip.
		assertEquals(1, squashed.getParentCount());
		assertEquals(baseTip, squashed.getParent(0).name());
		// The content of A's file in the working tree shows the squashed commit is checked out
		// with both changes applied.
		assertEquals("a\n", read("a.txt"));
		assertFalse(exists("refs/heads/release/1.1"));
	}

	@Test
	void hotfixFinishedIsTaggedOnMastersMergeAndMergedIntoDevelop() throws Exception {
		final GitFlowOperations flow = initialized();
		final Ref hotfix = flow.startHotfix("1.0.1", null, false, SyncOptions.STRICT, ProgressMonitor.NONE, sink);
		// A hotfix without an explicit base starts at master's tip.
		assertEquals(sha("master"), sha("hotfix/1.0.1"));
		commit(work, "fix.txt", "fix\n", "Fix");
		flow.finishHotfix(hotfix, false, true, null, true, false, true, "Hotfix 1.0.1", SyncOptions.STRICT, KEEP_TAGS, ProgressMonitor.NONE, sink);
		assertEquals(sha("master"), sha("1.0.1^{commit}"));
		assertEquals(2, commit("master").getParentCount());
		assertTrue(isAncestor("master", "develop"));
		assertFalse(exists("refs/heads/hotfix/1.0.1"));
	}

	@Test
	void supportBranchStartsFromMaster() throws Exception {
		final GitFlowOperations flow = initialized();
		final Ref support = flow.startSupport("1.x", null, false, ProgressMonitor.NONE, sink);
		// getFullName gives the full refs/heads/ path, while the short form is used for rev-parse
		// below.
		assertEquals("refs/heads/support/1.x", support.getFullName());
		assertEquals(sha("master"), sha("support/1.x"));
		assertEquals("support/1.x", git(work, "rev-parse", "--abbrev-ref", "HEAD"));
	}

	@Test
	void featureFinishedByRebaseOrSquashKeepsDevelopLinear() throws Exception {
		final GitFlowOperations flow = initialized();
		final Ref rebased = flow.startFeature("r", null, SyncOptions.STRICT, ProgressMonitor.NONE, sink);
		commit(work, "r.txt", "r\n", "Rebased feature");
		// develop gets a commit of its own after the feature started, so a rebase has something to
		// replay onto.
		git(work, "checkout", "-q", "develop");
		final String developTip = commit(work, "d.txt", "d\n", "Develop moved on");
		git(work, "checkout", "-q", "feature/r");
		flow.finishFeature(rebased, null, FinishMode.REBASE, true, false, SyncOptions.STRICT, ProgressMonitor.NONE, sink);
		assertEquals("develop", git(work, "rev-parse", "--abbrev-ref", "HEAD"));
		assertEquals(1, commit("develop").getParentCount());
		// After the rebase finish, develop's tip has one parent, the commit develop made on its
		// own, and carries the feature's message: the feature commit was replayed on top.
		assertEquals(developTip, commit("develop").getParent(0).name());
		assertEquals("Rebased feature", commit("develop").getShortMessage());
		assertFalse(exists("refs/heads/feature/r"));

		// The second feature starts from the develop that the rebase finish just produced.
		final Ref squashed = flow.startFeature("s", null, SyncOptions.STRICT, ProgressMonitor.NONE, sink);
		commit(work, "s1.txt", "1\n", "Squash one");
		commit(work, "s2.txt", "2\n", "Squash two");
		final String before = sha("develop");
		// The message "Feature s" is given explicitly and becomes the one squashed commit's
		// subject.
		flow.finishFeature(squashed, "Feature s", FinishMode.SQUASH, true, false, SyncOptions.STRICT, ProgressMonitor.NONE, sink);
		assertEquals(1, commit("develop").getParentCount());
		assertEquals(before, commit("develop").getParent(0).name());
		assertEquals("Feature s", commit("develop").getShortMessage());
		assertTrue(new File(work, "s2.txt").isFile());
		// An empty porcelain status shows the squashed changes were committed, with nothing left
		// staged or modified.
		assertEquals("", git(work, "status", "--porcelain"));
		assertFalse(exists("refs/heads/feature/s"));
	}

	@Test
	void featureIsRebasedOntoDevelop() throws Exception {
		final GitFlowOperations flow = initialized();
		final Ref feature = flow.startFeature("up", null, SyncOptions.STRICT, ProgressMonitor.NONE, sink);
		commit(work, "up.txt", "up\n", "Feature work");
		git(work, "checkout", "-q", "develop");
		final String developTip = commit(work, "d.txt", "d\n", "Develop moved on");
		// Only the feature ref, STRICT sync and a predicate answering false for every base are
		// given; the other arguments are false, true or null as written.
		flow.rebaseFeature(feature, false, true, SyncOptions.STRICT, base -> false, null, ProgressMonitor.NONE, sink, null);
		assertEquals("feature/up", git(work, "rev-parse", "--abbrev-ref", "HEAD"));
		assertEquals(developTip, commit("feature/up").getParent(0).name());
		// The recorded base commit is develop's new tip, the same commit the rebased feature now
		// sits on.
		assertEquals(developTip, git(work, "config", "gitflow.branch.feature/up.basecommit"));
	}

	@Test
	void conflictStopsAndFinishingAgainCleansUp() throws Exception {
		final GitFlowOperations flow = initialized();
		final Ref feature = flow.startFeature("c", null, SyncOptions.STRICT, ProgressMonitor.NONE, sink);
		// The feature and develop both change README, so merging them conflicts.
		commit(work, "README", "feature\n", "Feature change");
		git(work, "checkout", "-q", "develop");
		commit(work, "README", "develop\n", "Develop change");
		final StreamException e = assertThrows(StreamException.class,
				() -> flow.finishFeature(feature, null, FinishMode.MERGE, true, false, SyncOptions.STRICT, ProgressMonitor.NONE, sink));
		assertEquals("There were merge conflicts.", e.getMessage());
		// After the conflict, .gitflow/MERGE_BASE in the work tree names the branch being merged
		// into.
		assertEquals("develop\n", read(".gitflow/MERGE_BASE"));
		// Finishing again while the conflict is unresolved fails with a HintedException, not with
		// another merge attempt.
		assertThrows(HintedException.class,
				() -> flow.finishFeature(feature, null, FinishMode.MERGE, true, false, SyncOptions.STRICT, ProgressMonitor.NONE, sink));

		Files.writeString(work.toPath().resolve("README"), "both\n");
		git(work, "add", "README");
		// GIT_EDITOR is set to true in git(), so this commit keeps the prepared merge message
		// without waiting for an editor.
		git(work, "commit", "-q", "--no-edit");
		final String resolved = sha("develop");
		flow.finishFeature(feature, null, FinishMode.MERGE, true, false, SyncOptions.STRICT, ProgressMonitor.NONE, sink);
		// The resumed finish makes no new commit: develop still points at the hand-resolved merge,
		// and only the feature branch and MERGE_BASE file are removed.
		assertEquals(resolved, sha("develop"));
		assertFalse(exists("refs/heads/feature/c"));
		assertFalse(new File(work, ".gitflow/MERGE_BASE").exists());
	}

	@Test
	void noFfFalseFastForwardsDevelop() throws Exception {
		final GitFlowOperations flow = initialized();
		// With no-ff disabled and develop unchanged since the feature started, the merge can
		// fast-forward, so develop ends exactly on the feature commit.
		git(work, "config", "gitflow.feature.finish.no-ff", "false");
		final Ref feature = flow.startFeature("ff", null, SyncOptions.STRICT, ProgressMonitor.NONE, sink);
		final String tip = commit(work, "ff.txt", "ff\n", "Fast-forward");
		flow.finishFeature(feature, null, FinishMode.MERGE, true, false, SyncOptions.STRICT, ProgressMonitor.NONE, sink);
		assertEquals(tip, sha("develop"));
	}

	@Test
	void tagLastCommitOptionsTagTheBranchTip() throws Exception {
		final GitFlowOperations flow = initialized();
		// These switches are JVM-wide system properties, so the finally block clears them and
		// other tests in the same JVM never see them.
		System.setProperty("gitflow.tagLastReleaseCommitInsteadOfMaster", "true");
		System.setProperty("gitflow.tagLastHotfixCommitInsteadOfMaster", "true");
		try {
			final Ref release = flow.startRelease("2.0", null, false, SyncOptions.STRICT, ProgressMonitor.NONE, sink);
			final String releaseTip = commit(work, "VERSION", "2.0\n", "Version 2.0");
			flow.finishRelease(release, false, true, null, true, false, null, SyncOptions.STRICT, KEEP_TAGS, ProgressMonitor.NONE, sink);
			// With the switch on, the tag points at the last commit of the release branch rather
			// than master's merge commit.
			assertEquals(releaseTip, sha("2.0^{commit}"));

			final Ref hotfix = flow.startHotfix("2.0.1", null, false, SyncOptions.STRICT, ProgressMonitor.NONE, sink);
			final String hotfixTip = commit(work, "fix.txt", "fix\n", "Fix");
			flow.finishHotfix(hotfix, false, true, null, true, false, true, null, SyncOptions.STRICT, KEEP_TAGS, ProgressMonitor.NONE, sink);
			assertEquals(hotfixTip, sha("2.0.1^{commit}"));
			// The hotfix tip, which carries the tag, must still reach develop.
			assertTrue(isAncestor("2.0.1", "develop"));
		} finally {
			System.clearProperty("gitflow.tagLastReleaseCommitInsteadOfMaster");
			System.clearProperty("gitflow.tagLastHotfixCommitInsteadOfMaster");
		}
	}

	@Test
	void secondReleaseIsRefusedUnlessMultiRelease() throws Exception {
		final GitFlowOperations flow = initialized();
		flow.startRelease("1.0", null, false, SyncOptions.STRICT, ProgressMonitor.NONE, sink);
		// A second release while release/1.0 still exists is refused with the message checked
		// below.
		final StreamException e = assertThrows(StreamException.class,
				() -> flow.startRelease("1.1", null, false, SyncOptions.STRICT, ProgressMonitor.NONE, sink));
		assertEquals("There is an existing release branch 'release/1.0'. Finish that one first.", e.getMessage());
		// Setting gitflow.multi-release lets a second release branch start alongside the first.
		git(work, "config", "gitflow.multi-release", "true");
		flow.startRelease("1.1", null, false, SyncOptions.STRICT, ProgressMonitor.NONE, sink);
		assertTrue(exists("refs/heads/release/1.1"));
	}

	@Test
	void unsupportedFlagFails() throws Exception {
		final GitFlowOperations flow = initialized();
		final Ref release = flow.startRelease("1.0", null, false, SyncOptions.STRICT, ProgressMonitor.NONE, sink);
		git(work, "config", "gitflow.release.finish.sign", "true");
		final StreamException e = assertThrows(StreamException.class,
				() -> flow.finishRelease(release, false, true, null, true, false, null, SyncOptions.STRICT, KEEP_TAGS, ProgressMonitor.NONE, sink));
		// Setting the sign flag makes finishRelease refuse with this message.
		assertEquals("Flag 'release.finish.sign' is not supported by the builtin Git-Flow-Operations.", e.getMessage());
		// No tag exists afterwards, so the flag check runs before the release is tagged.
		assertNull(repository.exactRef("refs/tags/1.0"));
	}

	// MARK: helpers

	private GitFlowOperations operations() {
		final ViewContext context = new ViewContext(repository);
		// Each call builds new operations from the repository's current config, so config written
		// since the last call is seen.
		return new GitFlowOperations(GitFlowConfig.read(context), new BranchOperations(context));
	}

	/**
	 * Initialised, on develop.
	 */
	private GitFlowOperations initialized() throws Exception {
		// initBranches runs on one instance and a second is built after it, so the returned
		// operations read config that includes the gitflow settings initBranches wrote.
		operations().initBranches(sink);
		git(work, "checkout", "-q", "develop");
		return operations();
	}

	private String sha(String revision) throws IOException {
		final ObjectId id = repository.resolve(revision);
		// Fails with the revision as message when it does not resolve, instead of a
		// NullPointerException from id.name().
		assertNotNull(id, revision);
		return id.name();
	}

	private RevCommit commit(String revision) throws IOException {
		try (RevWalk walk = new RevWalk(repository)) {
			// Resolves the revision and parses it as a commit, giving access to parents and
			// message.
			return walk.parseCommit(repository.resolve(revision));
		}
	}

	private boolean exists(String ref) throws IOException {
		return repository.exactRef(ref) != null;
	}

	private boolean isAncestor(String ancestor, String commit) throws IOException {
		try (RevWalk walk = new RevWalk(repository)) {
			// isMergedInto(a, b) holds when a is reachable from b, including when both are the
			// same commit.
			return walk.isMergedInto(walk.parseCommit(repository.resolve(ancestor)), walk.parseCommit(repository.resolve(commit)));
		}
	}

	private String read(String path) throws IOException {
		// Paths are relative to the work tree; the whole file is read as UTF-8.
		return Files.readString(work.toPath().resolve(path));
	}

	private static void configureUser(File repository) throws Exception {
		// Sets a local identity so commits in the repository do not depend on the host's git user
		// settings.
		git(repository, "config", "user.name", "Tester");
		git(repository, "config", "user.email", "tester@example.com");
	}

	/**
	 * Writes the file, commits it and returns the commit's ID.
	 */
	private static String commit(File repository, String file, String content, String message) throws Exception {
		Files.writeString(repository.toPath().resolve(file), content);
		git(repository, "add", file);
		git(repository, "commit", "-q", "-m", message);
		// rev-parse output is trimmed by git(), so the returned ID has no trailing newline.
		return git(repository, "rev-parse", "HEAD");
	}

	private static String git(File directory, String... args) throws Exception {
		final List<String> command = new ArrayList<>(List.of("git"));
		command.addAll(List.of(args));
		// stderr is merged into stdout so error text appears in the failure message and only one
		// stream needs draining.
		final ProcessBuilder builder = new ProcessBuilder(command).directory(directory).redirectErrorStream(true);
		// GIT_CONFIG_NOSYSTEM makes git skip the system-wide config, so host settings cannot
		// change the results.
		builder.environment().put("GIT_CONFIG_NOSYSTEM", "1");
		// An editor command of true exits at once with success, so commands that would open an
		// editor keep their default message.
		builder.environment().put("GIT_EDITOR", "true");
		final Process process = builder.start();
		// The output is read fully before waitFor, so a child that writes more than the pipe
		// buffer cannot block while the test waits.
		final String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
		// A non-zero exit fails the test, with the command and its output in the message; the
		// message is built only on failure.
		assertEquals(0, process.waitFor(), () -> "git " + String.join(" ", args) + ": " + output);
		return output;
	}
}
