package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Log window's Files view on a repository made with git: HEAD changed a.txt and added
 * dir/d.txt; the working tree has dir/c.txt modified, s.txt staged, u.txt untracked and x.log
 * ignored.
 */
class FilesViewTest {

	@TempDir
	Path dir;
	private File work;
	private Display display;
	private Shell shell;
	private Repository2 repository;
	private FileSource source;
	private Preferences preferences;
	private FilesLogView view;

	@BeforeEach
	void createRepository() throws Exception {
		work = dir.resolve("work").toFile();
		git(dir.toFile(), "init", "-q", "-b", "master", "work");
		git(work, "config", "user.name", "Test");
		git(work, "config", "user.email", "test@example.org");
		write(".gitignore", "*.log\n");
		write("a.txt", "a\n");
		write("b.txt", "b\n");
		write("dir/c.txt", "c\n");
		git(work, "add", ".");
		git(work, "commit", "-q", "-m", "First");
		write("a.txt", "a2\n");
		write("dir/d.txt", "d\n");
		git(work, "add", ".");
		git(work, "commit", "-q", "-m", "Second");
		write("dir/c.txt", "c2\n");
		write("s.txt", "s\n");
		git(work, "add", "s.txt");
		write("u.txt", "u\n");
		write("x.log", "x\n");

		display = new Display();
		FontRegistry.init(display);
		shell = new Shell(display);
		shell.setLayout(new FillLayout());
		final Composite parent = new Composite(shell, SWT.NONE);
		parent.setLayout(new FillLayout());
		repository = new Repository2(work);
		source = new FileSource(dir.toFile());
		preferences = new Preferences(new ConfigSection(new HashMap<>()));
		view = new FilesLogView(null, source, new StateCache(), null, null, null, null, preferences, null,
				new RepositoryFactory(dir.toFile()).open(work), null, shell, new AppOptions(false), new ActionContext());
		view.createControl(parent);
		shell.setSize(800, 400);
		shell.open();
	}

	@AfterEach
	void close() {
		display.dispose();
	}

	@Test
	void commitListsChangedFilesAndUnchangedToggleListsAll() throws Exception {
		final CommitAnchor head = new CommitAnchor(new Sha(ObjectId.fromString(git(work, "rev-parse", "HEAD"))), null);
		show(head);
		assertTrue(view.filesTable.getControl().getVisible());
		assertEquals(lines(git(work, "diff", "--name-only", "HEAD~1", "HEAD")), paths());
		assertEquals(Arrays.asList("a.txt", "dir/d.txt"), paths());

		view.setViewUnchanged(true);
		assertEquals(lines(git(work, "ls-tree", "-r", "--name-only", "HEAD")), paths());

		// A tall area turns the split vertical.
		shell.setSize(300, 900);
		flush();
		assertEquals(SWT.VERTICAL, view.sashForm.getOrientation());
	}

	@Test
	void togglesFilterTheWorkingTreeAndPersist() throws Exception {
		show(Anchor.WORKING_TREE);
		assertEquals(Arrays.asList("dir/c.txt", "s.txt", "u.txt"), paths());
		view.setViewUnversioned(false);
		assertEquals(Arrays.asList("dir/c.txt", "s.txt"), paths());
		view.setViewStaged(false);
		assertEquals(Arrays.asList("dir/c.txt"), paths());
		view.setViewIgnored(true);
		view.setViewUnversioned(true);
		assertEquals(Arrays.asList("dir/c.txt", "u.txt", "x.log"), paths());
		// All files then, but s.txt, which only the index changed.
		view.setViewUnchanged(true);
		assertEquals(Arrays.asList(".gitignore", "a.txt", "b.txt", "dir/c.txt", "dir/d.txt", "u.txt", "x.log"), paths());

		// The index lists the staged file only; the flags are kept in the preferences.
		show(Anchor.INDEX);
		assertEquals(Arrays.asList("s.txt"), paths());
		assertEquals(Arrays.asList(true, false, true), Arrays.asList(preferences.getBoolean("git.log.viewIgnored", false),
				preferences.getBoolean("git.log.viewStaged", true), preferences.getBoolean("git.log.viewUnchanged", false)));
	}

	@Test
	void eachAnchorKeepsItsSelection() throws Exception {
		final CommitAnchor head = new CommitAnchor(new Sha(ObjectId.fromString(git(work, "rev-parse", "HEAD"))), null);
		show(Anchor.WORKING_TREE);
		select("s.txt");
		show(head);
		select("dir/d.txt");
		show(Anchor.WORKING_TREE);
		assertEquals("s.txt", view.getSelectedFile(false).getPath().getRelativePath());
		show(head);
		assertEquals("dir/d.txt", view.getSelectedFile(false).getPath().getRelativePath());
	}

	private void show(Anchor anchor) throws Exception {
		view.setFiles(source.load(repository, anchor), anchor, null);
	}

	private void select(String path) {
		for (Object item : view.getFileList()) {
			if (((FileItem) item).getPath().getRelativePath().equals(path)) {
				view.selectFile((FileItem) item);
			}
		}
	}

	private List<String> paths() {
		final List<String> paths = new ArrayList<>();
		for (Object item : view.getFileList()) {
			paths.add(((FileItem) item).getPath().getRelativePath());
		}
		return paths;
	}

	private void flush() {
		while (display.readAndDispatch()) {
		}
	}

	private static List<String> lines(String output) {
		return Arrays.asList(output.split("\n"));
	}

	private void write(String path, String content) throws Exception {
		final Path file = work.toPath().resolve(path);
		Files.createDirectories(file.getParent());
		Files.writeString(file, content);
	}

	private static String git(File directory, String... args) throws Exception {
		final List<String> command = new ArrayList<>(List.of("git"));
		command.addAll(List.of(args));
		final ProcessBuilder builder = new ProcessBuilder(command).directory(directory).redirectErrorStream(true);
		builder.environment().put("GIT_CONFIG_NOSYSTEM", "1");
		final Process process = builder.start();
		final String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
		assertEquals(0, process.waitFor(), () -> "git " + String.join(" ", args) + ": " + output);
		return output;
	}
}
