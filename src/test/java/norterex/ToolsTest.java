/*
 * Runs tools from ToolRegistry.createDefaultTools, and tools made by hand, against Git
 * repositories built with JGit in a temporary directory. Most tests run a tool through
 * ToolLauncher.execute with the shared SCOPE, then check the exit code and the repository. One
 * test goes through the SWT menu item and waits for the output shell. Others check variable
 * replacement in ToolLauncher.toArgv and the rules of Tool.isApplicable. The helpers defaultTool,
 * request, source and commit build the inputs the tests share.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.lib.PersonIdent;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the default tools and the shipped scripts on repositories made here, and checks how
 * variables are replaced and where tools apply.
 */
class ToolsTest {
  /**
   * One scope made from null serves all tests; its variable values supply ${git}, which the argv
   * test reads back to build its expectation.
   */
  private static final ToolScope SCOPE = ToolScope.create(null);

  @TempDir
  File dir;

  @Test
  void gitVersionChosenInTheMenuShowsGitsOutput() throws Exception {
    final File repo = new File(dir, "repo");
    Git.init().setDirectory(repo).call().close();
    // The menu item and the output window are SWT widgets and need a real Display; it is disposed
    // in finally so a failed assertion does not leave it alive for later tests.
    final Display display = new Display();
    try {
      UiThread.init(display);
      defaultTool("Git Version").createMenuItem(source(request(repo))).select();

      // The output shell shows up only while events are processed, so the loop pumps events for up
      // to 30 seconds until a shell titled with the tool name appears; sleeping 10 ms when nothing
      // was dispatched keeps it from spinning.
      final long end = System.currentTimeMillis() + 30_000;
      Shell output = null;
      while (output == null && System.currentTimeMillis() < end) {
        if (!display.readAndDispatch()) {
          Thread.sleep(10);
        }
        for (Shell shell : display.getShells()) {
          if (shell.getText().startsWith("Git Version")) {
            output = shell;
          }
        }
      }
      assertTrue(output != null, "no output window");
      final List<String> texts = new ArrayList<>();
      // Children are read in order: Text and Label give their text and other controls an empty
      // string, so index 0 is the first child, which must hold git's version line.
      for (Control child : output.getChildren()) {
        texts.add(child instanceof Text ? ((Text) child).getText() : child instanceof Label ? ((Label) child).getText() : "");
      }
      assertTrue(texts.get(0).startsWith("git version "), texts.toString());
      // The exit code is expected as its own child with the exact text "Exit code: 0".
      assertTrue(texts.contains("Exit code: 0"), texts.toString());
    } finally {
      display.dispose();
    }
  }

  @Test
  void formatPatchWritesTheCommitAsPatchFile() throws Exception {
    final File repo = new File(dir, "repo");
    try (Git git = Git.init().setDirectory(repo).call()) {
      // Two commits are made, and only the second is expected as a patch, named by git's
      // format-patch rule: number 0001, then the subject with spaces turned into hyphens.
      commit(git, "a.txt", "one\n", "Add a");
      commit(git, "a.txt", "one\ntwo\n", "Second line");
    }

    // execute returns only after the tool has finished, with exit code and captured output; the
    // output serves as the assertion message, so a failure shows git's text.
    final ToolLauncher.Result result = new ToolLauncher(SCOPE).execute(defaultTool("Format Patch"), request(repo));

    assertEquals(0, result.exitCode(), result.output());
    final String patch = Files.readString(new File(repo, "0001-Second-line.patch").toPath());
    assertTrue(patch.contains("Subject: [PATCH] Second line") && patch.contains("+two"), patch);
  }

  @Test
  void fastForwardMergeMovesTheBranchToItsUpstream() throws Exception {
    final File upstream = new File(dir, "upstream");
    final File clone = new File(dir, "clone");
    final RevCommit latest;
    // The clone is made after the first commit, then upstream gets a second commit and the clone
    // fetches it, leaving the clone's main exactly one commit behind its upstream, so a
    // fast-forward is possible.
    try (Git git = Git.init().setDirectory(upstream).setInitialBranch("main").call()) {
      commit(git, "a.txt", "one\n", "Add a");
      Git.cloneRepository().setURI(upstream.toURI().toString()).setDirectory(clone).call().close();
      latest = commit(git, "a.txt", "one\ntwo\n", "Second line");
    }
    try (Git git = Git.open(clone)) {
      git.fetch().call();
    }

    final ToolLauncher.Result result = new ToolLauncher(SCOPE).execute(defaultTool("Fast-Forward Merge"), request(clone));

    assertEquals(0, result.exitCode(), result.output());
    try (Git git = Git.open(clone)) {
      // Both the branch and the working tree file must have moved, which a bare ref update would
      // not do.
      assertEquals(latest.getId(), git.getRepository().resolve("main"));
      assertEquals("one\ntwo\n", Files.readString(new File(clone, "a.txt").toPath()));
    }
  }

  @Test
  void variablesTakeTheSelectedFileAndTheScopesValues() throws Exception {
    final File repo = new File(dir, "repo");
    Git.init().setDirectory(repo).call().close();
    // The space in the file name checks that a quoted ${selectedFile} stays a single argument.
    final File file = new File(repo, "read me.txt");
    Files.writeString(file.toPath(), "hello");
    final ToolRequest request = new ToolRequest("repo", new RepositoryEntry(repo), file);
    // Expected argv has four elements: ${git} becomes the scope's git value, the quotes around
    // ${selectedFile} are dropped, and --in=${repositoryDir} keeps its prefix with the repository
    // path appended.
    final Tool tool = Tool.create(null, "Show", "${git}", "show \"${selectedFile}\" --in=${repositoryDir}");

    assertArrayEquals(new String[] {SCOPE.getVariableValues().get("git"), "show", file.getAbsolutePath(), "--in=" + repo.getAbsolutePath()},
        new ToolLauncher(SCOPE).toArgv(tool, request));
    // a directory is no patch file
    final Tool apply = Tool.create(null, "Apply", "${git}", "apply ${patchFile}");
    assertThrows(IOException.class, () -> new ToolLauncher(SCOPE).toArgv(apply, request(repo)));
  }

  @Test
  void toolsApplyByTargetKindFilePatternAndSelectionHandling() throws Exception {
    final File text = new File(dir, "notes.txt");
    final File markdown = new File(dir, "notes.md");
    Files.writeString(text.toPath(), "");
    Files.writeString(markdown.toPath(), "");
    // FILE with *.txt, DIR with *, and BOTH without a pattern are tested against a text file, a
    // markdown file and the temporary directory.
    final Tool textFiles = Tool.create(null, "Edit", "edit", "${selectedFile}").setTargetKind(ToolTargetKind.FILE).setFilePattern("*.txt");
    final Tool directories = Tool.create(null, "Terminal", "term", "${selectedPath}").setTargetKind(ToolTargetKind.DIR).setFilePattern("*");
    final Tool both = Tool.create(null, "Reveal", "reveal", "${selectedFile}").setTargetKind(ToolTargetKind.BOTH);

    assertTrue(textFiles.isApplicable(text));
    assertFalse(textFiles.isApplicable(markdown));
    assertFalse(textFiles.isApplicable(dir));
    assertTrue(directories.isApplicable(dir));
    assertFalse(directories.isApplicable(text));
    assertTrue(both.isApplicable(text) && both.isApplicable(dir));
    // A path that does not exist fits none of them, and a null selection fits only tools that need
    // none: the default Git Version tool takes null, while a tool set to handle a selection
    // refuses it.
    assertFalse(both.isApplicable(new File(dir, "gone")));
    assertFalse(both.isApplicable(null));
    assertTrue(defaultTool("Git Version").isApplicable(null));
    assertFalse(Tool.create(null, "Selected", "x", "").setHandlesSelection(true).isApplicable(null));
  }

  @NotNull
  private static Tool defaultTool(@NotNull final String name) {
    // Looks a default tool up by exact name, using the same null supplier as ToolRegistryTest; a
    // missing name fails the test with AssertionError instead of returning null.
    for (Tool tool : ToolRegistry.createDefaultTools(() -> null)) {
      if (tool.getName().equals(name)) {
        return tool;
      }
    }
    throw new AssertionError("no default tool " + name);
  }

  @NotNull
  private static ToolRequest request(@NotNull final File repo) {
    // The directory name is used as the request's name, and the repository directory itself is the
    // selection.
    return new ToolRequest(repo.getName(), new RepositoryEntry(repo), repo);
  }

  @NotNull
  private static ToolRequestSource source(@NotNull final ToolRequest request) {
    // Minimal source for createMenuItem: it hands out the same request and the shared SCOPE on
    // every call.
    return new ToolRequestSource() {
      @Override
      public ToolRequest getToolRequest() {
        return request;
      }

      @Override
      public ToolScope getToolScope() {
        return SCOPE;
      }
    };
  }

  /**
   * Writes the file into the work tree, stages it and commits with a fixed identity, so the tests
   * do not depend on the machine's git user settings.
   */
  private static RevCommit commit(@NotNull final Git git, @NotNull final String name, @NotNull final String content, @NotNull final String message) throws Exception {
    Files.writeString(new File(git.getRepository().getWorkTree(), name).toPath(), content);
    git.add().addFilepattern(name).call();
    final PersonIdent ident = new PersonIdent("Test", "test@example.com");
    return git.commit().setMessage(message).setAuthor(ident).setCommitter(ident).call();
  }
}
