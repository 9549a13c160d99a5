/*
 * Builds two JGit repositories whose origin URLs differ and points the hosting provider at two
 * text files through system properties: one maps the account repository "app" to the URL of the
 * hosted repository, the other lists pull requests as name, number, commit id and title.
 * DelegatingHandler chooses a provider for each repository when acceptsNode is called. Only after
 * that does findRepoHandler return a provider, and getNodes asks that provider for the rows of a
 * commit.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.lib.StoredConfig;
import org.jetbrains.annotations.NotNull;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Pull-request rows: the hosting account's pull requests show under their commits, through the
 * provider that DelegatingHandler picks for each repository.
 */
class PullRequestRowsTest {
	/**
	 * Full 40-hex commit ids, as the pull-request file lists them.
	 */
	private static final String SHA = "1234567890123456789012345678901234567890";
	private static final String OTHER_SHA = "abcdefabcdefabcdefabcdefabcdefabcdefabcd";

	@TempDir
	Path dir;
	private RepositoryRoot hosted;
	private RepositoryRoot local;

	@BeforeEach
	void createRepositories() throws Exception {
		hosted = repository("hosted", "https://hosting.example/team/app.git");
		local = repository("local", "https://elsewhere.example/app.git");
		System.setProperty("hosting.repositoriesFile", Files.writeString(dir.resolve("repositories"), "app https://hosting.example/team/app.git\n").toString());
		// Four lines: #12 on SHA, a commented-out #13, #14 for another repository, and #15 on
		// OTHER_SHA; the test expects only #12 for SHA, so commented lines and other repositories
		// are skipped.
		System.setProperty("hosting.pullRequestsFile", Files.writeString(dir.resolve("pulls"),
			"app 12 " + SHA + " Add login\n# app 13 " + SHA + " Commented out\nlib 14 " + SHA + " Other repository\napp 15 " + OTHER_SHA + " Fix crash\n").toString());
	}

	/**
	 * System properties are JVM-wide, so they are cleared to keep them out of later tests.
	 */
	@AfterEach
	void clearProperties() {
		System.clearProperty("hosting.repositoriesFile");
		System.clearProperty("hosting.pullRequestsFile");
	}

	@Test
	void pullRequestsOfTheAccountBecomeRowsOfTheirCommits() {
		final DelegatingHandler handler = new DelegatingHandler(new HostingProviderHandler());
		// acceptsNode is what binds the hosted repository to the hosting provider; without it no
		// provider is chosen, as the second test shows with its null lookup.
		handler.acceptsNode(CommitGraphLayout.create(hosted), false);
		assertEquals(List.of("#12 Add login"), rows(handler, hosted, SHA));
		assertEquals(List.of("#15 Fix crash"), rows(handler, hosted, OTHER_SHA));
		// A repository whose remotes are none of the account's has no provider, so no rows.
		handler.acceptsNode(CommitGraphLayout.create(local), false);
		assertEquals(List.of(), rows(handler, local, SHA));
	}

	@Test
	void delegationPicksTheFirstAcceptingProviderPerRepository() {
		final HostingProviderHandler hosting = new HostingProviderHandler();
		final ProviderHandler fallback = new ProviderHandler() {
			@Override
			public boolean acceptsNode(@NotNull CommitGraphLayout model, boolean supportsKnownPanelsOnly) {
				return true;
			}

			@Override
			public String getLabel(@NotNull RepositoryRoot repository) {
				return "Merge Request";
			}
		};
		final DelegatingHandler handler = new DelegatingHandler(hosting, fallback);
		// Before any acceptsNode call, no repository has a provider.
		assertNull(handler.findRepoHandler(hosted));
		assertTrue(handler.acceptsNode(CommitGraphLayout.create(hosted), false));
		// The hosting provider rejects local because its remote is not in the repositories file,
		// so the catch-all fallback is chosen for it.
		assertTrue(handler.acceptsNode(CommitGraphLayout.create(local), false));
		assertSame(hosting, handler.findRepoHandler(hosted));
		assertSame(fallback, handler.findRepoHandler(local));
		assertEquals("Merge Request", handler.getLabel(local));
		// Adding a fallback does not change hosted's provider, since the first accepting provider
		// wins.
		assertEquals(List.of("#12 Add login"), rows(handler, hosted, SHA));
	}

	private static List<String> rows(ProviderHandler handler, RepositoryRoot repository, String sha) {
		// A commit node is built from the sha alone, and each row is reduced to its text.
		return handler.getNodes(repository, CommitNode.create(Ref.commit(sha), true, CommitState.unknown, List.of(), false, false)).stream().map(NodeInfo::getText).collect(Collectors.toList());
	}

	private RepositoryRoot repository(String name, String remoteUrl) throws Exception {
		// try-with-resources closes the JGit repository once the origin URL has been saved to its
		// config, before RepositoryRoot opens the same directory.
		try (Git git = Git.init().setDirectory(dir.resolve(name).toFile()).call()) {
			final StoredConfig config = git.getRepository().getConfig();
			config.setString("remote", "origin", "url", remoteUrl);
			config.save();
		}
		return new RepositoryRoot(dir.resolve(name).toFile());
	}
}
