/*
 * Tests the Log window's commit details panel and the checkout action against a JGit repository
 * built for each test: master has two commits, feature and origin/feature point at the first.
 * Window tests open a real SWT Display through open() and poll with await until background loading
 * shows the expected state. Action tests build a CheckoutAndRevealAction on a proxy
 * LogPanelContext instead. The runner's reveal callback records each reveal into revealed for the
 * assertions. close clears every system property the tests set and disposes the display when one
 * was opened.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.lib.PersonIdent;
import org.eclipse.jgit.lib.RefUpdate;
import org.eclipse.jgit.lib.StoredConfig;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;


/**
 * The Log window's commit details (LinkedTextPanel) and checkout (CheckoutAndRevealAction) on a
 * repository with master and a feature branch (also as origin/feature): through the window, and
 * the action's rules.
 */
class CommitDetailsTest {
	/**
	 * System property read by the checkout action; with it set to "true", the third test sees the
	 * remote ref itself revealed with force true. close clears it so it cannot leak into later
	 * tests.
	 */
	private static final String FORCE_ANCHOR = "log.checkout.forceSelectionOfBranchAnchor";

	@TempDir
	File dir;
	private Git git;
	private RevCommit first;
	private RevCommit second;
	/**
	 * Each reveal callback appends the ref and the force flag joined by a space, e.g. "HEAD
	 * false", in call order.
	 */
	private final List<String> revealed = new ArrayList<>();
	private Display display;

	@BeforeEach
	void createRepository() throws Exception {
		git = Git.init().setDirectory(dir).setInitialBranch("master").call();
		final PersonIdent ann = new PersonIdent("Ann Author", "ann@example.org");
		first = git.commit().setMessage("Initial").setAuthor(ann).setCommitter(ann).call();
		// The branch is created before the second commit, so feature stays on first while master
		// moves on to second.
		git.branchCreate().setName("feature").call();
		// The body holds a URL, so the message text checked below has a line with a link in it.
		second = git.commit().setMessage("Second\n\nSee https://example.org/x").setAuthor(ann).setCommitter(ann).call();
		// origin/feature is written straight into refs/remotes at the first commit, giving a
		// remote-tracking branch without any fetch.
		final RefUpdate update = git.getRepository().updateRef("refs/remotes/origin/feature");
		update.setNewObjectId(first);
		update.update();
	}

	@AfterEach
	void close() {
		System.clearProperty(FORCE_ANCHOR);
		System.clearProperty("hosting.repositoriesFile");
		System.clearProperty("hosting.pullRequestsFile");
		git.close();
		// display is only set when a test calls open(); the action-only tests leave it null.
		if (display != null) {
			display.dispose();
		}
	}

	@Test
	void detailsOfTheSelectedCommitShowItAndItsLinksCopyAndSelect() throws Exception {
		// and the hosting account's pull request of the commit shows in its row
		final StoredConfig config = git.getRepository().getConfig();
		// The origin URL is the same one written into the hosting repositories file below, next to
		// the name "app" that the pull-request line also uses.
		config.setString("remote", "origin", "url", "https://hosting.example/team/app.git");
		config.save();
		// Files.writeString returns the written path, so the property holds that file's location.
		System.setProperty("hosting.repositoriesFile", Files.writeString(dir.toPath().resolve(".git/hosted"), "app https://hosting.example/team/app.git\n").toString());
		System.setProperty("hosting.pullRequestsFile", Files.writeString(dir.toPath().resolve(".git/pulls"), "app 7 " + second.name() + " Review me\n").toString());
		final LogFrame frame = open();
		final CommitsPanel commits = frame.getCommitsPanel();
		// Commits load in the background, so this polls until second has a row and then returns
		// that row's node.
		final CommitNode row = await(() -> commits.findNode(new Sha(second)) != null, () -> commits.findNode(new Sha(second)));
		commits.selectNode(row);
		// Column 2 shows the subject followed by the pull request's number and title.
		assertEquals("Second   #7 Review me", commits.getView().getControl().getItem(commits.getRows().indexOf(row)).getText(2));

		final List<StyledText> texts = new ArrayList<>();
		// collect walks depth-first in child order, so index 0 is the header text and index 1 the
		// message text.
		collect(frame.getDetailsArea(), texts);
		final StyledText header = texts.get(0);
		// The header fills in after the selection, so the test waits for the full ID before
		// asserting on it.
		await(() -> header.getText().contains(second.name()), () -> null);
		assertTrue(header.getText().contains("Commit: " + second.name()), header.getText());
		assertTrue(header.getText().contains("Author: Ann Author, "), header.getText());
		assertEquals("Second\n\nSee https://example.org/x", texts.get(1).getText());

		// a click on the ID copies it, one on the parent selects that
		click(header, second.name());
		// A new Clipboard on the same display reads back what the click on the ID copied.
		final Clipboard clipboard = new Clipboard(display);
		assertEquals(second.name(), clipboard.getContents(TextTransfer.getInstance()));
		clipboard.dispose();
		// The header shows the parent as a shortened ID; clicking it makes the parent the selected
		// commit.
		click(header, ShortSha.shorten(first.name()));
		assertEquals(new Sha(first), commits.getSingleNode().getSha());
	}

	@Test
	void checkingOutABranchOfTheBranchesListMovesHeadAndSelectsItsCommit() throws Exception {
		final LogFrame frame = open();
		final Table branches = frame.getBranches().getControl();
		// The branches table fills in asynchronously; checkout below must leave HEAD on
		// refs/heads/feature, so row 0 is feature.
		await(() -> branches.getItemCount() == 2, () -> null);
		branches.setSelection(0);
		// The menu's items are reached only after SWT.Show is sent, so it is notified before item
		// 0 is read.
		branches.getMenu().notifyListeners(SWT.Show, new Event());
		final MenuItem checkout = branches.getMenu().getItem(0);
		assertEquals("Check Out", checkout.getText());
		checkout.notifyListeners(SWT.Selection, new Event());
		assertEquals("refs/heads/feature", git.getRepository().getFullBranch());
		// feature points at first, so after the checkout the selection must move to that commit.
		await(() -> frame.getCommitsPanel().getSingleNode() != null && new Sha(first).equals(frame.getCommitsPanel().getSingleNode().getSha()), () -> null);
	}

	@Test
	void theForceAnchorOptionSelectsTheCheckedOutRefItself() throws Exception {
		// Without the property, checking out the remote branch adds "HEAD false" as the first
		// entry of revealed.
		action(context(true, null, new RemoteBranch(Ref.of("refs/remotes/origin/feature")))).select();
		System.setProperty(FORCE_ANCHOR, "true");
		// Back on master, so the second call has a checkout to do again.
		git.checkout().setName("master").call();
		action(context(true, null, new RemoteBranch(Ref.of("refs/remotes/origin/feature")))).select();
		assertEquals(first.name(), git.getRepository().resolve("HEAD").name());
		assertEquals(List.of("HEAD false", "refs/remotes/origin/feature true"), revealed);
	}

	@Test
	void enabledAndVisibleRules() {
		// In these cases the action is enabled only for a lone remote branch or a selected branch
		// node; local branches, mixed selections, tags and a context without a repository all
		// leave it disabled.
		final LocalBranch master = new LocalBranch(Ref.branch("master"), true);
		final LocalBranch feature = new LocalBranch(Ref.branch("feature"), false);
		final RemoteBranch remote = new RemoteBranch(Ref.of("refs/remotes/origin/feature"));
		assertState(false, true, context(true, null, master));
		assertState(false, true, context(true, null, feature, remote));
		assertState(true, true, context(true, null, remote));
		assertState(false, true, context(true, null, Ref.tag("v1")));
		// An empty ref selection with no branch node is the only case here that hides the action.
		assertState(false, false, context(true, null));
		assertState(true, true, context(true, new BranchNode(Ref.branch("master"))));
		assertState(false, true, context(false, null, feature));
	}

	private void assertState(boolean enabled, boolean visible, LogPanelContext context) {
		final CheckoutAndRevealAction action = action(context);
		assertEquals(enabled, action.isEnabled(), "enabled");
		assertEquals(visible, action.isVisible(), "visible");
	}

	private CheckoutAndRevealAction action(LogPanelContext context) {
		// The second argument is the reveal callback; it only records, so the action runs without
		// a window.
		final CommandRunner runner = new CommandRunner(new ViewContext(git.getRepository()), (ref, force) -> revealed.add(ref + " " + force));
		return new CheckoutAndRevealAction(new BranchCheckout(runner), runner, context);
	}

	/**
	 * The proxy answers four context methods; any other call throws UnsupportedOperationException,
	 * so a new use of the context fails the test outright.
	 */
	private static LogPanelContext context(boolean repository, BranchNode node, RefName... refs) {
		return (LogPanelContext) Proxy.newProxyInstance(LogPanelContext.class.getClassLoader(), new Class<?>[]{LogPanelContext.class},
				(proxy, method, args) -> switch (method.getName()) {
					case "hasRepository" -> repository;
					case "getSelectedBranch" -> node;
					// With no refs passed, the varargs array is empty and the selection is empty
					// too.
					case "getRefSelection" -> new RefSelection(List.of(refs));
					case "getCheckoutMode" -> CheckoutMode.KEEP_CHANGES;
					default -> throw new UnsupportedOperationException(method.getName());
				});
	}

	private LogFrame open() {
		display = new Display();
		final LogFrame frame = new LogFrame(LogWindows.createContext(display, dir.toPath(), ConfigDocument.create()));
		frame.show();
		frame.addRepositories(Set.of(new RepositoryEntry(dir)), true);
		return frame;
	}

	/**
	 * Depth-first with children in order, so the list follows the widget tree's order.
	 */
	private static void collect(Control control, List<StyledText> texts) {
		if (control instanceof StyledText) {
			texts.add((StyledText) control);
		} else if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				collect(child, texts);
			}
		}
	}

	private static void click(StyledText text, String link) {
		// The offset of the link's second character puts the point inside the link and not on its
		// edge; if the link is missing, indexOf gives -1 and the click lands at offset 0.
		final Point at = text.getLocationAtOffset(text.getText().indexOf(link) + 1);
		final Event click = new Event();
		click.button = 1;
		click.x = at.x + 1;
		click.y = at.y + 1;
		// Only MouseUp is sent; the assertions after each click show the panel acts on it alone.
		text.notifyListeners(SWT.MouseUp, click);
	}

	private <T> T await(BooleanSupplier condition, Supplier<T> value) {
		// Delegates to LogWindows.await on this test's display, passing the value supplier through
		// and returning its result.
		return LogWindows.await(display, condition, value);
	}
}
