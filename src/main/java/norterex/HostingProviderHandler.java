package norterex;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import com.miratra.sc.hosting.HostingAccount;
import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.lib.Config;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The hosting account's provider: it accepts the repositories with a remote that is one of the
 * account's repositories, and shows the account's pull requests under the commits they point to.
 */
public final class HostingProviderHandler implements ProviderHandler {
  private static final Logger LOG = LoggerFactory.getLogger("norterex.hosting");

  /**
   * The pull requests of each accepted repository, by its directory, as read by its last
   * acceptsNode.
   */
  private final Map<File, List<String[]>> pullRequestsByRepo = new ConcurrentHashMap<>();

  @Override
  public boolean acceptsNode(@NotNull CommitGraphLayout model, boolean supportsKnownPanelsOnly) {
    final File directory = model.getRepository().getDirectory();
    final List<String[]> pullRequests = readPullRequests(directory);
    if (pullRequests == null) {
      pullRequestsByRepo.remove(directory);
      return false;
    }
    pullRequestsByRepo.put(directory, pullRequests);
    return true;
  }

  @NotNull
  @Override
  public List<NodeInfo> getNodes(@NotNull RepositoryRoot repository, @NotNull CommitNode commitNode) {
    final ShaSource sha = commitNode.getSha();
    final List<NodeInfo> rows = new ArrayList<>();
    for (String[] pullRequest : pullRequestsByRepo.getOrDefault(repository.getDirectory(), Collections.emptyList())) {
      if (sha != null && pullRequest[2].equals(sha.getSha())) {
        rows.add(new NodeInfo("#" + pullRequest[1] + " " + pullRequest[3]));
      }
    }
    return rows;
  }

  /**
   * The account's pull requests of the repository, null if none of its remotes is one of the
   * account's repositories.
   */
  @Nullable
  private static List<String[]> readPullRequests(@NotNull File directory) {
    try (Git git = Git.open(directory)) {
      final Config config = git.getRepository().getConfig();
      final Set<String> urls = new HashSet<>();
      for (String remote : config.getSubsections("remote")) {
        urls.addAll(Arrays.asList(config.getStringList("remote", remote, "url")));
      }
      final Set<String> names = new HashSet<>();
      for (String[] hosted : HostingAccount.listRepositories()) {
        if (urls.contains(hosted[1])) {
          names.add(hosted[0]);
        }
      }
      if (names.isEmpty()) {
        return null;
      }
      final List<String[]> pullRequests = new ArrayList<>();
      for (String[] pullRequest : HostingAccount.listPullRequests()) {
        if (names.contains(pullRequest[0])) {
          pullRequests.add(pullRequest);
        }
      }
      return pullRequests;
    } catch (IOException e) {
      LOG.error("Cannot read the pull requests of " + directory + ": " + e.getMessage());
      return null;
    }
  }
}
