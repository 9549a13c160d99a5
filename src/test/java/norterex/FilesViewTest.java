/*
 * UI tests for the Log window's Files and Changes views, run against a repository made with git
 * that has two commits plus working-tree changes of every kind. openTheLog opens a LogFrame on a
 * real display, shows the details tab at index 1 and waits for three rows: the two commits and the
 * Working tree row. The helpers pick a row by subject, focus a file by path, press a toolbar item
 * by its text and poll with await. Each test therefore drives the widgets the way a click would
 * and compares file lists as relative paths.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import org.eclipse.jgit.diff.Edit;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;


/**
 * The Log window's Files and Changes views on a repository made with git: HEAD changed a.txt and
 * added dir/d.txt; the working tree has dir/c.txt modified in two places, s.txt staged, u.txt
 * untracked and x.log ignored.
 */
@Timeout(120)
class FilesViewTest {
	private static final String COMMITTED = "1\n2\n3\n4\n5\n6\n7\n8\n9\n10\n11\n12\n";
	private static final String MODIFIED = "1\nTWO\n3\n4\n5\n6\n7\n8\n9\n10\n11\nTWELVE\n";

	@TempDir
	Path dir;
	private File work;
	private Display display;
	private Preferences preferences;
	private GitContext context;
	private LogFrame frame;

	@BeforeEach
	void openTheLog() throws Exception {
		work = dir.resolve("work").toFile();
		git(dir.toFile(), "init", "-q", "-b", "master", "work");
		git("config", "user.name", "Test");
		git("config", "user.email", "test@example.org");
		write(".gitignore", "*.log\n");
		write("a.txt", "a\n");
		write("b.txt", "b\n");
		write("dir/c.txt", COMMITTED);
		git("add", ".");
		git("commit", "-q", "-m", "First");
		write("a.txt", "a2\n");
		write("dir/d.txt", "d\n");
		git("add", ".");
		git("commit", "-q", "-m", "Second");
		write("dir/c.txt", MODIFIED);
		write("s.txt", "s\n");
		git("add", "s.txt");
		write("u.txt", "u\n");
		write("x.log", "x\n");

		display = new Display();
		context = LogWindows.createContext(display, dir, ConfigDocument.create());
		preferences = context.getSettings().getPreferences();
		frame = new LogFrame(context);
		frame.show();
		// A fixed, square size; one test later makes the shell tall and narrow to flip the split.
		frame.getShell().setSize(1000, 1000);
		frame.addRepositories(Set.of(new RepositoryEntry(work)), true);
		((TabFolder) frame.getDetailsArea().getParent()).setSelection(1);
		// Loading is asynchronous; three rows means both commits and the Working tree row are
		// there.
		await(() -> frame.getCommitsPanel().getRows().size() == 3);
	}

	@AfterEach
	void dispose() {
		display.dispose();
	}

	@Test
	void aCommitListsItsChangedFilesAndTheUnchangedToggleListsAll() throws Exception {
		select("Second");
		// For Second this is a.txt and dir/d.txt.
		assertEquals(lines(git("diff", "--name-only", "HEAD~1", "HEAD")), paths());
		frame.getFilesView().setViewUnchanged(true);
		assertEquals(lines(git("ls-tree", "-r", "--name-only", "HEAD")), paths());

		// A tall area turns the split vertical.
		frame.getShell().setSize(400, 1400);
		// The orientation changes after the resize is handled, so it is polled.
		await(() -> frame.getFilesView().sashForm.getOrientation() == SWT.VERTICAL);
	}

	@Test
	void theTogglesFilterTheWorkingTreeAndPersistTheIndexListsTheStagedFile() {
		select("Working tree");
		final FilesLogView files = frame.getFilesView();
		// By default the list shows c.txt as modified, s.txt as staged and u.txt as untracked;
		// x.log, ignored, stays hidden.
		assertEquals(List.of("dir/c.txt", "s.txt", "u.txt"), paths());
		files.setViewUnversioned(false);
		assertEquals(List.of("dir/c.txt", "s.txt"), paths());
		files.setViewStaged(false);
		assertEquals(List.of("dir/c.txt"), paths());
		files.setViewIgnored(true);
		files.setViewUnversioned(true);
		assertEquals(List.of("dir/c.txt", "u.txt", "x.log"), paths());
		// All files then, but s.txt, which only the index changed.
		files.setViewUnchanged(true);
		assertEquals(List.of(".gitignore", "a.txt", "b.txt", "dir/c.txt", "dir/d.txt", "u.txt", "x.log"), paths());

		// The Index view compares the index with HEAD, where only s.txt differs.
		press("Index");
		assertEquals(List.of("s.txt"), paths());
		// Each default passed here is the opposite of the expected value, so the result can only
		// come from stored preferences: ignored true, staged false, unchanged true.
		assertEquals(List.of(true, false, true), List.of(preferences.getBoolean("git.log.viewIgnored", false),
				preferences.getBoolean("git.log.viewStaged", true), preferences.getBoolean("git.log.viewUnchanged", false)));
	}

	@Test
	void aRenameInTheIndexShowsItsSourceOnlyWithTheRenameSourcesToggle() throws Exception {
		// git mv stages the rename, so the index holds r.txt in place of b.txt.
		git("mv", "b.txt", "r.txt");
		select("Working tree");
		assertEquals(List.of("dir/c.txt", "r.txt", "s.txt", "u.txt"), paths());
		focus("r.txt");
		assertEquals("b.txt", frame.getFilesView().getSelectedFile(false).getRename().getFrom().getRelativePath());
		frame.getFilesView().setViewRenameSources(true);
		assertEquals(List.of("b.txt", "dir/c.txt", "r.txt", "s.txt", "u.txt"), paths());
	}

	@Test
	void aDoubleClickRunsTheToolTheRegistryOffersForTheFile() {
		// The tool targets files matching *.txt and copies the selected file next to itself; u.txt
		// matches.
		context.getToolRegistry().updateTools(List.of(Tool.create(null, "Copy", "cp", "\"${selectedFile}\" \"${selectedFile}.copy\"")
				.setTargetKind(ToolTargetKind.FILE).setFilePattern("*.txt")));
		select("Working tree");
		focus("u.txt");
		// DefaultSelection is the event SWT sends for a double click or Enter in a table.
		frame.getFilesView().filesTable.getControl().notifyListeners(SWT.DefaultSelection, new Event());
		// The tool runs outside the UI thread, so the test polls until the copy exists.
		await(() -> new File(work, "u.txt.copy").isFile());
	}

	@Test
	void eachAnchorKeepsItsSelection() {
		select("Working tree");
		focus("s.txt");
		select("Second");
		focus("dir/d.txt");
		select("Working tree");
		// The working tree and each commit keep their own focused file across reselection.
		assertEquals("s.txt", focused());
		select("Second");
		assertEquals("dir/d.txt", focused());
	}

	@Test
	void theChangesOfAModifiedFileShowBothSidesUnderTheTitleAndStagingAHunkChangesTheIndex() throws Exception {
		select("Working tree");
		focus("dir/c.txt");
		final LogChangesView changes = frame.getChangesView();
		final ComparePanel panel = changes.getComparePanel();
		// The left side is the index, still COMMITTED because c.txt is not staged; the right side
		// is the working tree.
		assertEquals(COMMITTED, panel.getLeftSide().text.getText());
		assertEquals(MODIFIED, panel.getRightSide().text.getText());
		assertEquals("c.txt (dir/c.txt) - Index vs. Working Tree", changes.getTitle());

		// The side menus and apply texts are the working tree's.
		panel.selectHunk(changes.getDiffViewer().getHunks().get(0));
		final Menu menu = panel.getLeftSide().text.getMenu();
		menu.notifyListeners(SWT.Show, new Event());
		// The & mnemonic markers are stripped before the menu texts are compared.
		assertEquals(List.of("Revert Hunk", "Revert All Changes"), Arrays.stream(menu.getItems()).map(item -> item.getText().replace("&", "")).collect(Collectors.toList()));
		assertEquals("Stage Hunk", panel.getActions().applyRight.getTitle());
		panel.getActions().applyRight.select();
		// Staging the first hunk leaves only the line-12 hunk between the index and the working
		// tree.
		await(() -> changes.getDiffViewer().getHunks().size() == 1);
		final String cached = git("diff", "--cached", "dir/c.txt");
		assertTrue(cached.contains("+TWO") && !cached.contains("TWELVE"), cached);
		// c.txt's index now differs from HEAD, so its index state reads MODIFIED.
		assertEquals(ChangeType.MODIFIED, frame.getFilesView().getSelectedFile(false).getIndexState());
	}

	@Test
	void aFileEditedOnDiskShowsInTheFilesListAndTheChangesViewAfterTheMonitorsRefresh() throws Exception {
		select("Working tree");
		focus("dir/c.txt");
		final ComparePanel panel = frame.getChangesView().getComparePanel();
		write("dir/c.txt", MODIFIED + "13\n");
		write("b.txt", "b2\n");
		// No refresh is called; the test waits for the file monitors to pick up both edits, and
		// the focus must stay on c.txt.
		await(() -> paths().contains("b.txt") && panel.getRightSide().text.getText().equals(MODIFIED + "13\n"));
		assertEquals("dir/c.txt", focused());
	}

	@Test
	void applyIsRefusedOnACommit() {
		select("Second");
		focus("a.txt");
		final LogChangesView changes = frame.getChangesView();
		final ComparePanel panel = changes.getComparePanel();
		panel.selectHunk(changes.getDiffViewer().getHunks().get(0));
		// On a commit both apply actions are disabled, and the applier refuses the calls directly
		// too.
		assertFalse(panel.getActions().applyLeft.isEnabled());
		assertFalse(panel.getActions().applyRight.isEnabled());
		final ChangeApplier applier = new ChangeApplier(changes, new ViewSettings(), new BackgroundExecutor(), new FormatOptions(DateFormat.getDateInstance()));
		final ApplyOptions options = new ApplyOptions(changes.getDiffViewer().getHunks());
		assertThrows(DuplicateElementException.class, () -> applier.applyAfter(changes.getDiffViewer(), options));
		assertThrows(DuplicateElementException.class, () -> applier.applyBefore(changes.getDiffViewer(), options));
	}

	@Test
	void nextAndPreviousFileStopAtTheEnds() {
		select("Working tree");
		// Previous File on the first file leaves it focused.
		press("Previous File");
		assertEquals("dir/c.txt", focused());
		press("Next File");
		press("Next File");
		// Two Next File steps go from c.txt through s.txt to u.txt, the last file; one step
		// further returns null and the focus stays.
		assertEquals("u.txt", ((FocusedFile) frame.getChangesView().getDisplayedItem()).getPath().getRelativePath());
		assertNull(frame.getChangesView().selectRelative(1));
		assertEquals("u.txt", focused());
	}

	@Test
	void aFilterThatMatchesNothingLeavesNoFileShownAndNextFileDoesNothing() {
		select("Working tree");
		focus("dir/c.txt");
		final Text filter = find(frame.getShell(), Text.class).stream().filter(text -> "Filter files".equals(text.getMessage())).findFirst().get();
		// A filter matching no path leaves nothing displayed, and Next File then has nothing to
		// move to.
		filter.setText("qqq");
		assertNull(frame.getChangesView().getDisplayedItem());
		press("Next File");
		assertNull(frame.getChangesView().getDisplayedItem());
		filter.setText("");
		press("Next File");
		assertEquals(focused(), ((FocusedFile) frame.getChangesView().getDisplayedItem()).getPath().getRelativePath());
	}

	@Test
	void aClickOnAStripeJumpsToItsChangeAndTheStatusBarShowsTheCaret() {
		select("Working tree");
		focus("dir/c.txt");
		final LogChangesView changes = frame.getChangesView();
		final ChangeStripeBar bar = find(changes.getComparePanel().getControl(), ChangeStripeBar.class).get(0);
		// The off-screen image only supplies a GC for the paint event.
		final Image image = new Image(display, 12, 400);
		final Event paint = new Event();
		paint.gc = new GC(image);
		bar.notifyListeners(SWT.Paint, paint);
		final Edit last = changes.getDiffViewer().getHunks().get(1);
		final Event click = new Event();
		// The y coordinate maps the hunk's first line onto the bar's height; e.g. for a 400-pixel
		// bar, beginB 11 and 13 text lines give 399 * 11 / 13, about 337.6, truncated to 337.
		click.y = (int) ((bar.getSize().y - 1) * (double) last.getBeginB() / changes.getComparePanel().getRightSide().text.getLineCount());
		bar.notifyListeners(SWT.MouseDown, click);
		assertSame(last, changes.getDiffViewer().getCurrentHunk());
		final List<String> labels = find(frame.getShell(), Label.class).stream().map(Label::getText).collect(Collectors.toList());
		assertTrue(labels.contains("12:1"), labels::toString);

		// No rows, then also no height: painting and clicking still work.
		final Color red = display.getSystemColor(SWT.COLOR_RED);
		// One stripe spanning rows 0 to 0 over zero total rows; the loop then paints and clicks at
		// heights 100 and 0, and only checks that nothing throws.
		bar.setStripes(0, List.of("change"), new StripeColorProvider() {
			public int getStartRow(Object item) { return 0; }
			public int getEndRow(Object item) { return 0; }
			public Color getStartColor(Object item) { return red; }
			public Color getEndColor(Object item) { return red; }
		});
		for (int height : new int[] {100, 0}) {
			bar.setSize(12, height);
			bar.notifyListeners(SWT.Paint, paint);
			bar.notifyListeners(SWT.MouseDown, click);
		}
		// GC and Image hold system resources and are disposed explicitly.
		paint.gc.dispose();
		image.dispose();
	}

	/**
	 * Selects the commits table's row with the subject, as a click does.
	 */
	private void select(String subject) {
		for (Object row : frame.getCommitsPanel().getRows()) {
			if (((CommitNode) row).getSubject().equals(subject)) {
				frame.getCommitsPanel().selectNode((CommitNode) row);
				return;
			}
		}
		// Fails with the subject when no row has it.
		throw new AssertionError(subject);
	}

	private void focus(String path) {
		for (Object item : frame.getFilesView().getFileList()) {
			if (((FileItem) item).getPath().getRelativePath().equals(path)) {
				frame.getFilesView().selectFile((FileItem) item);
				return;
			}
		}
		throw new AssertionError(path);
	}

	private String focused() {
		return frame.getFilesView().getSelectedFile(false).getPath().getRelativePath();
	}

	private List<String> paths() {
		// getFileList is read as a List and each item is cast to FileItem.
		return ((List<?>) frame.getFilesView().getFileList()).stream().map(item -> ((FileItem) item).getPath().getRelativePath()).collect(Collectors.toList());
	}

	/**
	 * Clicks the Files tab's tool item with the text.
	 */
	private void press(String text) {
		for (ToolBar bar : find(frame.getShell(), ToolBar.class)) {
			for (ToolItem item : bar.getItems()) {
				if (item.getText().equals(text)) {
					// Only the first item with the text is pressed, searching the toolbars in
					// widget-tree order.
					item.notifyListeners(SWT.Selection, new Event());
					return;
				}
			}
		}
		throw new AssertionError(text);
	}

	private static <T> List<T> find(Control control, Class<T> type) {
		final List<T> found = new ArrayList<>();
		// The control itself counts, so searching a matching control returns it as the first
		// element.
		if (type.isInstance(control)) {
			found.add(type.cast(control));
		}
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				found.addAll(find(child, type));
			}
		}
		return found;
	}

	private void await(Callable<Boolean> condition) {
		// A Callable lets conditions call code that throws checked exceptions; any such exception
		// is rethrown wrapped in IllegalStateException, since the supplier cannot throw one.
		LogWindows.await(display, () -> {
			try {
				return condition.call();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}, () -> null);
	}

	private static List<String> lines(String output) {
		// String.split drops trailing empty strings, so output ending in a newline gives no empty
		// last element.
		return Arrays.asList(output.split("\n"));
	}

	private void write(String path, String content) throws Exception {
		final Path file = work.toPath().resolve(path);
		// Parent folders such as dir/ are created first, so nested paths can be written.
		Files.createDirectories(file.getParent());
		Files.writeString(file, content);
	}

	private String git(String... args) throws Exception {
		return git(work, args);
	}

	private static String git(File directory, String... args) throws Exception {
		return LogWindows.git(directory, args);
	}
}
