package norterex;

import java.io.IOException;
import java.util.List;

import org.eclipse.jgit.lib.StoredConfig;
import org.jetbrains.annotations.NotNull;

/**
 * The Git-Flow settings of a repository as git-flow keeps them in its Git configuration: the
 * master and develop branches, the branch and tag prefixes and the remote.
 */
public final class GitFlowConfig {
	private static final String SECTION = "gitflow";

	@NotNull
	private final String master;
	@NotNull
	private final String develop;
	@NotNull
	private final String featurePrefix;
	@NotNull
	private final String releasePrefix;
	@NotNull
	private final String hotfixPrefix;
	@NotNull
	private final String supportPrefix;
	@NotNull
	private final String tagPrefix;
	@NotNull
	private String remoteName;

	private GitFlowConfig(@NotNull String master, @NotNull String develop, @NotNull String featurePrefix, @NotNull String releasePrefix,
	                      @NotNull String hotfixPrefix, @NotNull String supportPrefix, @NotNull String tagPrefix, @NotNull String remoteName) {
		this.master = master;
		this.develop = develop;
		this.featurePrefix = featurePrefix;
		this.releasePrefix = releasePrefix;
		this.hotfixPrefix = hotfixPrefix;
		this.supportPrefix = supportPrefix;
		this.tagPrefix = tagPrefix;
		this.remoteName = remoteName;
	}

	/**
	 * The repository's settings; git-flow's defaults for those not set (master, develop,
	 * feature/, release/, hotfix/, support/, no tag prefix, origin).
	 */
	@NotNull
	public static GitFlowConfig read(@NotNull ViewContext context) {
		final StoredConfig config = context.getConfig();
		return new GitFlowConfig(
				get(config, "branch", "master", "master"),
				get(config, "branch", "develop", "develop"),
				get(config, "prefix", "feature", "feature/"),
				get(config, "prefix", "release", "release/"),
				get(config, "prefix", "hotfix", "hotfix/"),
				get(config, "prefix", "support", "support/"),
				get(config, "prefix", "versiontag", ""),
				Strings.isNullOrEmpty(config.getString(SECTION, null, "origin")) ? "origin" : config.getString(SECTION, null, "origin"));
	}

	/**
	 * The same settings with other master and develop branches.
	 */
	@NotNull
	public GitFlowConfig withBranches(@NotNull String master, @NotNull String develop) {
		return new GitFlowConfig(master, develop, featurePrefix, releasePrefix, hotfixPrefix, supportPrefix, tagPrefix, remoteName);
	}

	/**
	 * Writes the settings to the repository's configuration. The remote is kept if the repository
	 * has it, or else the first of the remotes takes its place.
	 */
	public static void initialize(@NotNull GitFlowConfig gitFlowConfig, @NotNull ViewContext context, @NotNull List<RemoteRepository> remotes) throws StreamException {
		final StoredConfig config = context.getConfig();
		config.setString(SECTION, "branch", "master", gitFlowConfig.master);
		config.setString(SECTION, "branch", "develop", gitFlowConfig.develop);
		config.setString(SECTION, "prefix", "feature", gitFlowConfig.featurePrefix);
		config.setString(SECTION, "prefix", "release", gitFlowConfig.releasePrefix);
		config.setString(SECTION, "prefix", "hotfix", gitFlowConfig.hotfixPrefix);
		config.setString(SECTION, "prefix", "support", gitFlowConfig.supportPrefix);
		config.setString(SECTION, "prefix", "versiontag", gitFlowConfig.tagPrefix);
		if (!remotes.isEmpty() && !remotes.contains(new RemoteRepository(gitFlowConfig.remoteName))) {
			gitFlowConfig.remoteName = remotes.get(0).getName();
		}
		config.setString(SECTION, null, "origin", gitFlowConfig.remoteName);
		try {
			config.save();
		} catch (IOException e) {
			throw new StreamException(e);
		}
	}

	@NotNull
	private static String get(@NotNull StoredConfig config, @NotNull String subsection, @NotNull String name, @NotNull String def) {
		final String value = config.getString(SECTION, subsection, name);
		return value != null ? value : def;
	}

	@NotNull
	public Ref getMasterBranch() {
		return Ref.branch(master);
	}

	@NotNull
	public Ref getDevelopBranch() {
		return Ref.branch(develop);
	}

	/**
	 * Whether one branch serves as master and develop, so there is no master of its own.
	 */
	public boolean isSingleBranchMode() {
		return master.equals(develop);
	}

	@NotNull
	public String getFeaturePrefix() {
		return featurePrefix;
	}

	@NotNull
	public String getReleasePrefix() {
		return releasePrefix;
	}

	@NotNull
	public String getHotfixPrefix() {
		return hotfixPrefix;
	}

	/**
	 * The prefix of support branches, which start from a commit on master.
	 */
	@NotNull
	public String getSupportPrefix() {
		return supportPrefix;
	}

	@NotNull
	public String getTagPrefix() {
		return tagPrefix;
	}

	@NotNull
	public String getRemoteName() {
		return remoteName;
	}

	/**
	 * The full name of develop's remote-tracking branch on the remote.
	 */
	@NotNull
	public String getRemoteDevelopName() {
		return Ref.remoteBranch(remoteName, develop).getFullName();
	}

	@NotNull
	public String getRemoteMasterName() {
		return Ref.remoteBranch(remoteName, master).getFullName();
	}
}
