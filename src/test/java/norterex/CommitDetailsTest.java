package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.lib.PersonIdent;
import org.eclipse.jgit.lib.RefUpdate;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Log window's commit details (LinkedTextPanel) and checkout (CheckoutAndRevealAction) on a
 * repository with master and a feature branch (also as origin/feature).
 */
class CommitDetailsTest {
	private static final String FORCE_ANCHOR = "log.checkout.forceSelectionOfBranchAnchor";

	@TempDir
	File dir;
	private Git git;
	private RevCommit first;
	private RevCommit second;
	private final List<String> revealed = new ArrayList<>();

	@BeforeEach
	void createRepository() throws Exception {
		git = Git.init().setDirectory(dir).setInitialBranch("master").call();
		final PersonIdent ann = new PersonIdent("Ann Author", "ann@example.org");
		first = git.commit().setMessage("Initial").setAuthor(ann).setCommitter(ann).call();
		git.branchCreate().setName("feature").call();
		second = git.commit().setMessage("Second\n\nSee https://example.org/x").setAuthor(ann).setCommitter(ann).call();
		final RefUpdate update = git.getRepository().updateRef("refs/remotes/origin/feature");
		update.setNewObjectId(first);
		update.update();
	}

	@AfterEach
	void close() {
		System.clearProperty(FORCE_ANCHOR);
		git.close();
	}

	@Test
	void detailsShowTheCommitAndItsLinksCopyAndSelect() {
		final Display display = new Display();
		try {
			FontRegistry.init(display);
			final Shell shell = new Shell(display);
			final List<String> selected = new ArrayList<>();
			final CommitDetailsPanel panel = new CommitDetailsPanel((id, label) -> selected.add(id), new FilesConfig(), new ActionContext(),
					new DialogHost(shell), git.getRepository());
			panel.createControl(shell);
			shell.open();
			panel.setSelection(Ref.commit(second.name()), false);
			for (long end = System.currentTimeMillis() + 5000; panel.topText.getText().isEmpty() && System.currentTimeMillis() < end; ) {
				if (!display.readAndDispatch()) {
					display.sleep();
				}
			}

			final String header = panel.topText.getText();
			assertTrue(header.contains("Commit: " + second.name()), header);
			assertTrue(header.contains("Author: Ann Author, "), header);
			assertEquals("Second\n\nSee https://example.org/x", panel.bottomText.getText());
			assertEquals("Compose email to 'ann@example.org'.", panel.getLinkTooltip("norterex://mailto?ann@example.org"));

			// a click on the ID copies it
			final Point at = panel.topText.getLocationAtOffset(header.indexOf(second.name()) + 1);
			final Event click = new Event();
			click.button = 1;
			click.x = at.x + 1;
			click.y = at.y + 1;
			panel.topText.notifyListeners(SWT.MouseUp, click);
			final Clipboard clipboard = new Clipboard(display);
			assertEquals(second.name(), clipboard.getContents(TextTransfer.getInstance()));
			clipboard.dispose();

			// the parent's menu selects it
			final StyleRange parent = link(panel, "norterex://selectCommit?");
			final Menu menu = new Menu(shell);
			panel.populateLinkMenu((String) parent.data, null, new TransferTarget(menu, new DialogHost(shell)), panel.topText);
			assertEquals("Select Commit", menu.getItem(0).getText());
			((Item) menu.getItem(0).getData()).select();
			assertEquals(List.of(first.name()), selected);
			assertNotNull(link(panel, "norterex://mailto?ann@example.org"));
		} finally {
			display.dispose();
		}
	}

	@Test
	void checkoutOfALocalBranchMovesHead() throws Exception {
		final CheckoutAndRevealAction action = action(context(true, null, new LocalBranch(Ref.branch("feature"), false)));
		assertTrue(action.isEnabled() && action.isVisible());
		action.select();
		assertEquals("refs/heads/feature", git.getRepository().getFullBranch());
		assertEquals(List.of("refs/heads/feature false"), revealed);
	}

	@Test
	void theForceAnchorOptionSelectsTheCheckedOutRefItself() throws Exception {
		action(context(true, null, new RemoteBranch(Ref.of("refs/remotes/origin/feature")))).select();
		System.setProperty(FORCE_ANCHOR, "true");
		git.checkout().setName("master").call();
		action(context(true, null, new RemoteBranch(Ref.of("refs/remotes/origin/feature")))).select();
		assertEquals(first.name(), git.getRepository().resolve("HEAD").name());
		assertEquals(List.of("HEAD false", "refs/remotes/origin/feature true"), revealed);
	}

	@Test
	void enabledAndVisibleRules() {
		final LocalBranch master = new LocalBranch(Ref.branch("master"), true);
		final LocalBranch feature = new LocalBranch(Ref.branch("feature"), false);
		final RemoteBranch remote = new RemoteBranch(Ref.of("refs/remotes/origin/feature"));
		assertState(false, true, context(true, null, master));
		assertState(false, true, context(true, null, feature, remote));
		assertState(true, true, context(true, null, remote));
		assertState(false, true, context(true, null, Ref.tag("v1")));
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
		final CommandRunner runner = new CommandRunner(new ViewContext2(git.getRepository()), (ref, force) -> revealed.add(ref + " " + force));
		return new CheckoutAndRevealAction(new BranchCheckout(runner), runner, context);
	}

	private static LogPanelContext context(boolean repository, BranchNode node, RefName... refs) {
		return (LogPanelContext) Proxy.newProxyInstance(LogPanelContext.class.getClassLoader(), new Class<?>[]{LogPanelContext.class},
				(proxy, method, args) -> switch (method.getName()) {
					case "hasRepository" -> repository;
					case "getSelectedBranch" -> node;
					case "getRefSelection" -> new RefSelection(List.of(refs));
					case "getCheckoutMode" -> CheckoutMode.KEEP_CHANGES;
					default -> throw new UnsupportedOperationException(method.getName());
				});
	}

	private static StyleRange link(CommitDetailsPanel panel, String prefix) {
		for (StyleRange range : panel.topText.getStyleRanges()) {
			if (range.data instanceof String && ((String) range.data).startsWith(prefix)) {
				return range;
			}
		}
		return null;
	}
}
