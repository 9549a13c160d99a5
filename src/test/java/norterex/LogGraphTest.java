/*
 * Loads the Log's rows for a repository built with git: "Initial" on master, a side branch with
 * "Side", then "Main" on master, all with one fixed author and committer date. Before each test an
 * SWT Display is created and given to UiThread, and it is disposed after. load() opens the
 * repository with JGit, runs FilterSupport.load into a CommitGraphLayout for a page size and
 * closes the repository again. The first test checks row order, stash placement and paging; the
 * second checks the subject and parents of the working-tree row during a merge and a bisect.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.storage.file.FileRepositoryBuilder;
import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Log's rows of a repository made with git (a merge of a side branch and a stash on the merge,
 * all commits of one second): graph order, the stash before its base, the working tree on top;
 * then the working-tree row during a merge and a bisect.
 */
class LogGraphTest {

	@TempDir
	Path dir;
	private File work;
	private Display display;

	@BeforeEach
	void createRepository() throws Exception {
		work = dir.toFile();
		git("init", "-q", "-b", "master");
		git("config", "user.name", "Test");
		git("config", "user.email", "test@example.org");
		commit("a", "Initial");
		git("checkout", "-q", "-b", "side");
		commit("c", "Side");
		git("checkout", "-q", "master");
		commit("b", "Main");
		display = new Display();
		UiThread.init(display);
	}

	@AfterEach
	void close() {
		display.dispose();
	}

	@Test
	void rowsInGraphOrderWithStashBeforeItsBaseAndWorkingTreeOnTop() throws Exception {
		// --no-ff forces a merge commit with two parents even though side could be fast-forwarded.
		git("merge", "-q", "--no-ff", "-m", "Merge side", "side");
		Files.writeString(new File(work, "a").toPath(), "changed\n", StandardCharsets.UTF_8);
		// The stash is a commit whose first parent is HEAD (stash^1) and whose second parent is
		// the index commit (stash^2).
		git("stash", "-q");

		final List rows = load(100).getNodes();
		final List<String> ids = new ArrayList<>();
		for (Object row : rows) {
			ids.add(((CommitNode) row).getId().getSha());
		}
		// Equal commit times pass checkOrder; every row comes before its parents.
		final Set<String> all = new HashSet<>(List.of(git("rev-list", "--all", "stash", "stash^2").split("\n")));
		// There is one row more than commits: the working tree row on top.
		assertEquals(all.size() + 1, rows.size());
		assertTrue(ids.containsAll(all));
		for (Object row : rows) {
			for (Object parent : ((CommitNode) row).getParents()) {
				// Every parent row must sit below its child, so order comes from the graph even
				// though all commits share one time.
				assertTrue(rows.indexOf(parent) > rows.indexOf(row), row + " before " + parent);
			}
		}
		final CommitNode top = (CommitNode) rows.get(0);
		assertSame(WorkingTreeRef.DEFAULT, top.getId());
		assertEquals(List.of(node(rows, "HEAD")), top.getParents());
		// The three rows ending at HEAD are, in order, the stash, its index commit and HEAD
		// itself: a stash sits just above the commit it was made on.
		assertEquals(List.of(git("rev-parse", "stash"), git("rev-parse", "stash^2"), git("rev-parse", "stash^1")), ids.subList(ids.indexOf(git("rev-parse", "HEAD")) - 2, ids.indexOf(git("rev-parse", "HEAD")) + 1));
		assertEquals("stash@{0}", node(rows, "stash").getStashInfo().getName());

		// A page of two commits says more follow.
		assertTrue(load(2).isTruncated());
		assertFalse(load(100).isTruncated());
	}

	@Test
	void workingTreeRowDuringMergeAndBisect() throws Exception {
		// --no-commit leaves the merge in progress, so the working tree row has both HEAD and side
		// as parents.
		git("merge", "-q", "--no-commit", "--no-ff", "side");
		List rows = load(100).getNodes();
		CommitNode top = (CommitNode) rows.get(0);
		assertEquals("Working tree (merging)", top.getSubject());
		assertEquals(List.of(node(rows, "HEAD"), node(rows, "side")), top.getParents());

		git("merge", "--abort");
		// Starts a bisect with master as the bad and master~1 as the good revision.
		git("bisect", "start", "master", "master~1");
		rows = load(100).getNodes();
		top = (CommitNode) rows.get(0);
		assertEquals("Working tree (bisecting)", top.getSubject());
		assertEquals(List.of(node(rows, "HEAD")), top.getParents());
	}

	private CommitGraphLayout load(int count) throws Exception {
		// The repository is closed when load returns; the returned layout is used after that.
		try (Repository repository = new FileRepositoryBuilder().setWorkTree(work).setMustExist(true).build()) {
			return FilterSupport.load(new CommitNet(), repository, count, Collections.emptySet(), null, LayoutListener.DEFAULT, ProgressMonitor.NONE);
		}
	}

	private CommitNode node(List rows, String revision) throws Exception {
		// Rows are matched by a Sha built from git's full ID of the revision; a revision with no
		// row fails with an AssertionError.
		final Sha id = new Sha(ObjectId.fromString(git("rev-parse", revision)));
		for (Object row : rows) {
			if (((CommitNode) row).getId().equals(id)) {
				return (CommitNode) row;
			}
		}
		throw new AssertionError(revision);
	}

	private void commit(String file, String message) throws Exception {
		// Each file's content is its own name plus a newline.
		Files.writeString(new File(work, file).toPath(), file + "\n", StandardCharsets.UTF_8);
		git("add", file);
		git("commit", "-q", "-m", message);
	}

	private String git(String... args) throws Exception {
		final List<String> command = new ArrayList<>(List.of("git"));
		command.addAll(List.of(args));
		final ProcessBuilder builder = new ProcessBuilder(command).directory(work).redirectErrorStream(true);
		builder.environment().put("GIT_CONFIG_NOSYSTEM", "1");
		// A fixed author and committer date gives every commit the same time, so ordering cannot
		// rely on timestamps.
		builder.environment().put("GIT_AUTHOR_DATE", "2024-01-02T10:00:00Z");
		builder.environment().put("GIT_COMMITTER_DATE", "2024-01-02T10:00:00Z");
		final Process process = builder.start();
		final String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
		assertEquals(0, process.waitFor(), () -> "git " + String.join(" ", args) + ": " + output);
		return output;
	}
}
