// Stand-in for the hosting account service (sign-in to a Git hosting provider), written for NorteRex.
package com.miratra.sc.hosting;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The signed-in user's hosting account. No hosting service is contacted: the account's
 * repositories are read from the local file that the system property
 * {@code hosting.repositoriesFile} names, one "name url" pair per line; without it the account
 * has none. Their pull requests come from {@code hosting.pullRequestsFile} the same way.
 */
public final class HostingAccount {
	private HostingAccount() {
	}

	/**
	 * The account's repositories as [name, clone URL] pairs.
	 */
	@NotNull
	public static List<String[]> listRepositories() throws IOException {
		final String file = System.getProperty("hosting.repositoriesFile");
		if (file == null) {
			return Collections.emptyList();
		}
		final List<String[]> repositories = new ArrayList<>();
		for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
			final String[] parts = line.trim().split("\\s+", 2);
			if (parts.length == 2 && !line.trim().startsWith("#")) {
				repositories.add(parts);
			}
		}
		return repositories;
	}

	/**
	 * The pull requests of the account's repositories as [repository name, number, commit ID,
	 * title] rows, read from the local file that the system property
	 * {@code hosting.pullRequestsFile} names, one such row per line; without it there are none.
	 */
	@NotNull
	public static List<String[]> listPullRequests() throws IOException {
		final String file = System.getProperty("hosting.pullRequestsFile");
		if (file == null) {
			return Collections.emptyList();
		}
		final List<String[]> pullRequests = new ArrayList<>();
		for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
			final String[] parts = line.trim().split("\\s+", 4);
			if (parts.length == 4 && !line.trim().startsWith("#")) {
				pullRequests.add(parts);
			}
		}
		return pullRequests;
	}
}
