/*
 * Opens LogFrame windows on repositories made with git, or with JGit for paging, and checks what
 * the Log shows. Each test gets a new Display, an empty ConfigDocument and a GitContext made by
 * LogWindows over the temp directory; every frame of a test shares that context. The frame loads
 * rows by itself, so checks wait through await, which asks LogWindows to watch the display until a
 * condition holds and then returns a value from a supplier. branchTwoAheadOneBehindWithAMerge
 * builds the standard repository, and the finders row and item fail with the text they looked for.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.eclipse.jgit.api.Git;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;


/**
 * The Log window on repositories made with git: its commits and branch state, the selection
 * across a filter reset, the show-refs setting and paging on scroll.
 */
@Timeout(120)
class LogWindowTest {
	@TempDir
	Path dir;
	private Display display;
	private ConfigDocument config;
	private GitContext context;

	@BeforeEach
	void createContext() {
		display = new Display();
		config = ConfigDocument.create();
		context = LogWindows.createContext(display, dir, config);
	}

	@AfterEach
	void dispose() {
		display.dispose();
	}

	@Test
	void theLogListsTheCommitsOfAMergeAndTheBranchesTheirAheadBehindCounts() throws Exception {
		final File work = branchTwoAheadOneBehindWithAMerge();
		final LogFrame frame = open(work);
		// One subject per commit from all refs, in git's one-per-line format.
		final List<String> expected = List.of(git(work, "log", "--all", "--format=%s").split("\n"));
		final TabItem tab = ((TabFolder) frame.getCommitsPanel().getControl().getParent()).getItem(0);
		// Waits until there is a row per commit plus the working tree row and the first tab reads
		// "Commits"; then returns the rows.
		final List rows = await(() -> frame.getCommitsPanel().getRows().size() == expected.size() + 1 && tab.getText().equals("Commits"),
				() -> frame.getCommitsPanel().getRows());
		final Set<String> subjects = new HashSet<>();
		for (Object row : rows) {
			subjects.add(((CommitNode) row).getSubject());
			if (((CommitNode) row).getSubject().equals("Merge")) {
				assertEquals(2, ((CommitNode) row).getParents().size());
			}
		}
		// The working tree row has no commit subject in git's output, so it is dropped before
		// comparing.
		subjects.remove("Working tree");
		assertEquals(new HashSet<>(expected), subjects);

		final TableItem master = item(frame.getBranches().getControl(), "master");
		// --left-right --count prints the ahead and behind counts separated by whitespace, here 2
		// and 1.
		final String[] counts = git(work, "rev-list", "--left-right", "--count", "master...origin/master").split("\\s+");
		assertEquals("2/1", master.getText(1));
		assertEquals(counts[0] + "/" + counts[1], master.getText(1));
		final RowProvider states = frame.getCommitsPanel().getRowProvider();
		// "Local 2" exists only locally, so it is pushable; "Upstream" exists only on
		// origin/master and has no state.
		assertEquals("pushable", states.getState(row(rows, "Local 2")));
		assertNull(states.getState(row(rows, "Upstream")));

		// the selected commit stays selected when a filter is set and reset
		frame.getCommitsPanel().selectNode(row(rows, "Local 1"));
		// The filter field is found by child position in the shell's layout, so a change in that
		// layout moves it.
		final Text filter = (Text) ((Composite) ((Composite) ((Composite) frame.getShell().getChildren()[0]).getChildren()[1]).getChildren()[0]).getChildren()[0];
		filter.setText("Side");
		// With "Side" as filter the panel shows two rows.
		await(() -> frame.getCommitsPanel().getRows().size() == 2, () -> null);
		filter.setText("");
		await(() -> frame.getCommitsPanel().getRows().size() == expected.size() + 1, () -> null);
		// After the filter is cleared and all rows are back, "Local 1" is still the single
		// selected row.
		assertEquals("Local 1", frame.getCommitsPanel().getSingleNode().getSubject());
	}

	@Test
	void showOnlySelectedRefsLimitsTheGraphAndPersists() throws Exception {
		final File work = branchTwoAheadOneBehindWithAMerge();
		final LogFrame frame = open(work);
		// Seven rows: Initial, Upstream, Local 1, Local 2, Side and Merge, plus the working tree
		// row.
		await(() -> frame.getCommitsPanel().getRows().size() == 7, () -> null);
		final Table branches = frame.getBranches().getControl();
		branches.setSelection(item(branches, "master"));
		// setSelection does not notify listeners in SWT, so the Selection event is sent by hand.
		branches.notifyListeners(SWT.Selection, new Event());

		final Menu menu = new Menu(frame.getShell());
		frame.getCommitsPanel().buildMenu(new MenuBuilder(menu));
		// The option sits in the submenu of the menu's first item.
		final MenuItem selectedOnly = item(menu.getItems()[0].getMenu(), "Show Only Selected Refs");
		selectedOnly.setSelection(true);
		selectedOnly.notifyListeners(SWT.Selection, new Event());
		// master reaches Initial, Local 1 and Local 2, so the panel should fall to three rows.
		final int expected = git(work, "log", "master", "--format=%s").split("\n").length;
		await(() -> frame.getCommitsPanel().getRows().size() == expected, () -> frame.getCommitsPanel().getRows());
		// The choice is stored in the context's preferences under this key.
		assertEquals("false", context.getSettings().getPreferences().get("log.dvcs.showAllRefsrootLog"));
		// A second frame on the same context reads the stored preference and starts with
		// show-all-refs off.
		assertFalse(open(work).getCommitsPanel().isShowAllRefs());
	}

	@Test
	void changedPreferencesReloadTheLog() throws Exception {
		final File work = branchTwoAheadOneBehindWithAMerge();
		final LogFrame frame = open(work);
		await(() -> frame.getCommitsPanel().getRows().size() == 7, () -> frame.getCommitsPanel().getRows());
		// The commit is made outside the frame, so the log only sees it once something triggers a
		// reload.
		commit(work, "f", "After");
		// Firing the preferences event with the git executable key makes the open frame reload,
		// taking the row count from 7 to 8.
		EventHub.get().fire("settings.preferences", Set.of(Preferences.GIT_EXECUTABLE));
		await(() -> frame.getCommitsPanel().getRows().size() == 8, () -> frame.getCommitsPanel().getRows());
	}

	@Test
	void scrollingToTheEndLoadsTheNextPage() throws Exception {
		final File work = dir.resolve("paged").toFile();
		try (Git git = Git.init().setDirectory(work).call()) {
			// PAGE plus 20 empty commits, so the first page cannot hold them all.
			for (int i = 0; i < CommitsLogGraph.PAGE + 20; i++) {
				git.commit().setAllowEmpty(true).setMessage("Commit " + i).setAuthor("a", "a@example.org").setCommitter("a", "a@example.org").call();
			}
		}
		final LogFrame frame = open(work);
		final LogTableView view = frame.getCommitsPanel().getView();
		// The first page holds PAGE commits plus the working tree row, and the view reports more
		// to come.
		await(() -> view.getRows().size() == CommitsLogGraph.PAGE + 1, () -> null);
		assertFalse(view.isComplete());

		view.getControl().setTopIndex(CommitsLogGraph.PAGE - 1);
		// setTopIndex does not fire a scroll event, so a Selection event on the vertical bar
		// stands in for the user's scroll to the end.
		view.getControl().getVerticalBar().notifyListeners(SWT.Selection, new Event());
		// The next page brings the remaining 20 commits: PAGE + 21 rows in all, and the view is
		// complete.
		await(() -> view.getRows().size() == CommitsLogGraph.PAGE + 21, () -> null);
		assertTrue(view.isComplete());
	}

	private LogFrame open(File work) {
		final LogFrame frame = new LogFrame(context);
		frame.show();
		frame.addRepositories(Set.of(new RepositoryEntry(work)), true);
		return frame;
	}

	/**
	 * A bare origin and a clone whose master is two ahead and one behind origin/master, and a
	 * branch "side" without upstream that merges master.
	 */
	private File branchTwoAheadOneBehindWithAMerge() throws Exception {
		git(dir.toFile(), "init", "-q", "--bare", "-b", "master", "origin.git");
		git(dir.toFile(), "clone", "-q", dir.resolve("origin.git").toString(), "work");
		final File work = dir.resolve("work").toFile();
		git(work, "config", "user.name", "Test");
		git(work, "config", "user.email", "test@example.org");
		git(work, "checkout", "-q", "-b", "master");
		commit(work, "a", "Initial");
		// -u makes origin/master the upstream of master, which the ahead/behind counts depend on.
		git(work, "push", "-q", "-u", "origin", "master");
		commit(work, "b", "Upstream");
		git(work, "push", "-q", "origin", "master");
		// "Upstream" stays on origin but is removed locally, so master ends one behind
		// origin/master.
		git(work, "reset", "-q", "--hard", "HEAD~1");
		commit(work, "c", "Local 1");
		// Two local commits make master two ahead of origin/master.
		commit(work, "d", "Local 2");
		// side starts at master~2, which is "Initial".
		git(work, "checkout", "-q", "-b", "side", "master~2");
		commit(work, "e", "Side");
		// Merging master into side with --no-ff gives "Merge" two parents: "Side" and "Local 2".
		git(work, "merge", "-q", "--no-ff", "-m", "Merge", "master");
		git(work, "checkout", "-q", "master");
		return work;
	}

	private static CommitNode row(List rows, String subject) {
		for (Object row : rows) {
			if (((CommitNode) row).getSubject().equals(subject)) {
				return (CommitNode) row;
			}
		}
		throw new AssertionError(subject);
	}

	private static TableItem item(Table table, String text) {
		// Matches on the first column's text; the second column holds the ahead/behind counts.
		for (TableItem item : table.getItems()) {
			if (item.getText(0).equals(text)) {
				return item;
			}
		}
		throw new AssertionError(text);
	}

	private static MenuItem item(Menu menu, String text) {
		for (MenuItem item : menu.getItems()) {
			if (item.getText().equals(text)) {
				return item;
			}
		}
		throw new AssertionError(text);
	}

	private <T> T await(BooleanSupplier condition, java.util.function.Supplier<T> value) {
		// Waits on the test's display until the condition holds and returns the supplier's value,
		// which may be null.
		return LogWindows.await(display, condition, value);
	}

	private static void commit(File work, String file, String message) throws Exception {
		// Each file's content is its own name plus a newline, so every commit adds a distinct
		// file.
		Files.writeString(new File(work, file).toPath(), file + "\n", StandardCharsets.UTF_8);
		git(work, "add", file);
		git(work, "commit", "-q", "-m", message);
	}

	private static String git(File directory, String... args) throws Exception {
		return LogWindows.git(directory, args);
	}
}
