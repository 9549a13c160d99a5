package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.jgit.api.Git;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The history model behind the file log: a file's log across a rename, then the parent modes on
 * a merge. The repositories are made with the git executable.
 */
class FileHistoryTest {

	@TempDir
	Path dir;
	private int time = 1_700_000_000;

	@Test
	void renamedFileLogListsItsCommitsAcrossTheRename() throws Exception {
		write("a.txt", "one\ntwo\nthree\nfour\nfive\n");
		write("other.txt", "x\n");
		git("add", ".");
		commit("add a");
		write("a.txt", "one\ntwo\nthree\nfour\nfive\nsix\n");
		commit("change a");
		write("other.txt", "y\n");
		commit("change other");
		git("mv", "a.txt", "b.txt");
		commit("rename a to b");
		write("b.txt", "one\ntwo\nthree\nfour\nfive\nsix\nseven\n");
		commit("change b");

		final List<String> expected = Arrays.asList(git("log", "--follow", "--format=%H", "--", "b.txt").trim().split("\n"));
		assertEquals(4, expected.size(), expected.toString());
		assertEquals(expected, walk("b.txt", ParentMode.UNCHANGED_AND_PRIMARY_PARENT));

		// The file log window's lines come from the same walk.
		final List<String> lines = FileLogTask.gitLog(RepoPaths.create(dir.toFile(), RepoPath.fromRelative("b.txt")), HistoryStart.DEFAULT);
		assertEquals(expected.stream().map(id -> id.substring(0, 7)).collect(Collectors.toList()),
					 lines.stream().map(line -> line.substring(0, 7)).collect(Collectors.toList()));
		assertTrue(lines.get(3).endsWith("add a"), lines.toString());
	}

	@Test
	void primaryParentOnlyAgainstAllParentsOnAMerge() throws Exception {
		write("f.txt", "base\n");
		write("g.txt", "base\n");
		git("add", ".");
		final String base = commit("base");
		git("checkout", "-q", "-b", "side");
		write("f.txt", "side\n");
		final String side = commit("change f on side");
		git("checkout", "-q", "main");
		write("g.txt", "main\n");
		final String main = commit("change g on main");
		time += 10;
		git("-c", "user.name=T", "-c", "user.email=t@example.com", "merge", "-q", "--no-ff", "-m", "merge side", "side");
		final String merge = git("rev-parse", "HEAD").trim();

		final List<String> primary = walk("f.txt", ParentMode.PRIMARY_PARENT_ONLY);
		final List<String> all = walk("f.txt", ParentMode.ALL_PARENTS);
		// Only the first parent: the merge brings f's change, the side commit is never reached.
		assertEquals(List.of(merge, base), primary);
		assertFalse(primary.contains(side));
		// All parents: the side commit that changed f shows too; g's commit never does.
		assertEquals(List.of(merge, side, base), all);
		assertFalse(all.contains(main));
	}

	/**
	 * The full ids of the commits LogRunner lists for the path from HEAD, renames followed.
	 */
	private List<String> walk(String path, ParentMode mode) throws IOException {
		final List<String> ids = new ArrayList<>();
		try (Git git = Git.open(dir.toFile())) {
			final String head = git.getRepository().resolve("HEAD").name();
			new LogRunner(QueryExecutor.COMMIT_TIME).runWalk(List.of(new ShaLocation(Ref.commit(head), RepoPath.fromRelative(path))), true, false, 0, mode,
															 new Session(new AppPaths(dir.toFile()), git.getRepository()), entry -> ids.add(entry.getCommit().name()),
															 ProgressMonitor.NONE);
		}
		return ids;
	}

	private void write(String name, String content) throws IOException {
		Files.writeString(dir.resolve(name), content, StandardCharsets.UTF_8);
	}

	/**
	 * Commits everything, one minute after the previous commit, and returns its id.
	 */
	private String commit(String message) throws Exception {
		time += 60;
		git("-c", "user.name=T", "-c", "user.email=t@example.com", "commit", "-q", "-a", "-m", message);
		return git("rev-parse", "HEAD").trim();
	}

	private String git(String... args) throws Exception {
		if (!new File(dir.toFile(), ".git").exists()) {
			run("init", "-q", "-b", "main");
		}
		return run(args);
	}

	private String run(String... args) throws Exception {
		final List<String> command = new ArrayList<>(List.of("git"));
		command.addAll(Arrays.asList(args));
		final ProcessBuilder builder = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true);
		final Map<String, String> env = builder.environment();
		env.put("GIT_AUTHOR_DATE", time + " +0000");
		env.put("GIT_COMMITTER_DATE", time + " +0000");
		env.put("GIT_CONFIG_NOSYSTEM", "1");
		env.put("HOME", dir.toFile().getPath());
		final Process process = builder.start();
		final String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertEquals(0, process.waitFor(), String.join(" ", command) + ": " + output);
		return output;
	}
}
