/*
 * Checks the ahead/behind counts and pushable flags that CommitNet derives, on a bare origin and a
 * clone made with the git executable. Setup pushes a as master's upstream, pushes b, resets b away
 * locally and adds c and d, so master is two ahead of origin/master and one behind it. update()
 * reads a fresh RefSnapshot and config on every call, so a test can change the repository with git
 * and refresh the same net. close releases the JGit repository and the display and clears the
 * mirror property.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;

import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.storage.file.FileRepositoryBuilder;
import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Branch state from the commit net on a repository made with git: a bare origin and a clone whose
 * master is two ahead and one behind origin/master; then the mirror-remote rule.
 */
class CommitNetTest {

	@TempDir
	Path dir;
	private File work;
	private Repository repository;
	private Display display;

	@BeforeEach
	void createRepositories() throws Exception {
		git(dir.toFile(), "init", "-q", "--bare", "-b", "master", "origin.git");
		git(dir.toFile(), "clone", "-q", dir.resolve("origin.git").toString(), "work");
		work = dir.resolve("work").toFile();
		git(work, "config", "user.name", "Test");
		git(work, "config", "user.email", "test@example.org");
		git(work, "checkout", "-q", "-b", "master");
		commit("a", "Initial");
		git(work, "push", "-q", "-u", "origin", "master");
		// One commit only on the upstream, then two only on the local branch.
		commit("b", "Upstream");
		git(work, "push", "-q", "origin", "master");
		// The reset drops b from local master while origin/master keeps it; that is the one commit
		// behind.
		git(work, "reset", "-q", "--hard", "HEAD~1");
		commit("c", "Local 1");
		commit("d", "Local 2");
		// The JGit repository is opened after every git command has run, over the same work tree.
		repository = new FileRepositoryBuilder().setWorkTree(work).setMustExist(true).build();
		display = new Display();
		UiThread.init(display);
	}

	@AfterEach
	void close() {
		repository.close();
		display.dispose();
		System.clearProperty("commitnet.ignoreMirrorRemotes");
	}

	@Test
	void branchTwoAheadOneBehindShowsTwoOne() throws Exception {
		final CommitNet net = update(new CommitNet());
		final BranchDivergence state = (BranchDivergence) net.execute(graph -> graph.getRefEntry(Ref.branch("master")));

		assertNotNull(state);
		// git's own count serves as a cross-check: the left number counts commits only in master,
		// the right only in origin/master, here "2" and "1".
		final String[] gitCounts = git(work, "rev-list", "--left-right", "--count", "master...origin/master").split("\\s+");
		assertEquals("2/1", state.getAheadCount() + "/" + state.getBehindCount());
		assertEquals(gitCounts[0] + "/" + gitCounts[1], state.getAheadCount() + "/" + state.getBehindCount());

		// master and master~1 are d and c, which exist only locally; master~2 is a, already
		// pushed, and origin/master is b.
		assertTrue(pushable(net, "master"));
		assertTrue(pushable(net, "master~1"));
		assertFalse(pushable(net, "master~2"));
		assertFalse(pushable(net, "origin/master"));

		// A refresh without changes keeps the state; after a push the branch is even.
		update(net);
		assertEquals(2, ((BranchDivergence) net.execute(graph -> graph.getRefEntry(Ref.branch("master")))).getAheadCount());
		// Forced, because origin has b, which master lacks; afterwards origin/master equals
		// master, so both counts are 0 and master is no longer pushable.
		git(work, "push", "-q", "-f", "origin", "master");
		final BranchDivergence pushed = (BranchDivergence) update(net).execute(graph -> graph.getRefEntry(Ref.branch("master")));
		assertEquals("0/0", pushed.getAheadCount() + "/" + pushed.getBehindCount());
		assertFalse(pushable(net, "master"));
	}

	@Test
	void mirrorRemotesAreIgnoredForThePushableState() throws Exception {
		// A mirror remote that has the local commits: they stay pushable while mirrors are ignored.
		git(dir.toFile(), "init", "-q", "--bare", "-b", "master", "mirror.git");
		// --mirror=push sets remote.backup.mirror to true, as the assertion below confirms;
		// update-ref points backup/master at master without any push.
		git(work, "remote", "add", "--mirror=push", "backup", dir.resolve("mirror.git").toString());
		git(work, "update-ref", "refs/remotes/backup/master", "master");
		assertEquals("true", git(work, "config", "remote.backup.mirror"));

		System.setProperty("commitnet.ignoreMirrorRemotes", "true");
		final CommitNet net = update(new CommitNet());
		// With mirrors ignored, backup/master does not count and master stays pushable; with the
		// property false, the refresh counts it and master is not pushable.
		assertTrue(pushable(net, "master"));

		System.setProperty("commitnet.ignoreMirrorRemotes", "false");
		update(net);
		assertFalse(pushable(net, "master"));
	}

	@Test
	void upstreamOnNoCommitLeavesTheBranchWithoutUpstreamSide() throws Exception {
		// The upstream ref holds a blob, so the net has no node for the upstream commit.
		git(work, "update-ref", "refs/remotes/origin/master", git(work, "rev-parse", "master:a").trim());

		final BranchDivergence state = (BranchDivergence) update(new CommitNet()).execute(graph -> graph.getRefEntry(Ref.branch("master")));

		assertNotNull(state);
		// Nothing is counted from the upstream side: all of master's commits are ahead.
		assertEquals(git(work, "rev-list", "--count", "master").trim() + "/0", state.getAheadCount() + "/" + state.getBehindCount());
	}

	private CommitNet update(CommitNet net) {
		// A new snapshot and context per call, so the net sees the repository as it is now.
		final RefSnapshot refs = RefSnapshot.read(repository);
		final RepositoryContext context = new RepositoryContext(repository);
		net.update(refs, RepositoryConfig.read(repository, refs), Collections.emptySet(), new CommitSource(context), context,
				ProgressMonitor.NONE);
		return net;
	}

	private boolean pushable(CommitNet net, String revision) throws Exception {
		final ObjectId id = repository.resolve(revision);
		// assertNotNull carries the revision as its message, so a missing node names what was
		// looked up.
		final TopoEntry entry = (TopoEntry) net.execute(graph -> graph.getCommitEntry(new Sha(id)));
		assertNotNull(entry, revision);
		return ((TopoCommitEntry) entry).isPushable();
	}

	private void commit(String file, String message) throws Exception {
		// Each file holds its own name and a newline, so every commit adds one new file and its
		// content.
		Files.writeString(new File(work, file).toPath(), file + "\n", StandardCharsets.UTF_8);
		git(work, "add", file);
		git(work, "commit", "-q", "-m", message);
	}

	private static String git(File directory, String... args) throws Exception {
		return LogWindows.git(directory, args);
	}
}
