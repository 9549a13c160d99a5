/*
 * Lists the repositories of the signed-in hosting account as entries, logging instead of throwing
 * when the account cannot be read.
 */
package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import com.miratra.sc.hosting.HostingAccount;
import org.jetbrains.annotations.NotNull;

/**
 * The user as signed in to a hosting account, with the account's repositories.
 */
public final class User {
	private static final Logger LOG = LoggerFactory.getLogger("norterex.user");

	@NotNull
	public List<HostedRepositoryEntry> getHostedRepositories() {
		final List<HostedRepositoryEntry> entries = new ArrayList<>();
		// A read failure is only logged, and the caller then gets the entries gathered so far,
		// possibly none.
		try {
			for (String[] repository : HostingAccount.listRepositories()) {
				// Only the first two elements of each array are used, in that order.
				entries.add(new HostedRepositoryEntry(repository[0], repository[1]));
			}
		} catch (IOException e) {
			LOG.error("Cannot read the hosted repositories: " + e.getMessage());
		}
		return entries;
	}
}
