package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A ref by its full name (refs/heads/develop, refs/remotes/origin/develop, refs/tags/1.0, HEAD),
 * or a commit by its ID; equal by that name. As {@link ShaNames} and {@link ShaSource} it gives
 * the revision Git resolves to its commit: the full name, or the ID.
 */
public final class Ref implements ShaNames, ShaSource, RefName {
	public static final String HEADS = "refs/heads/";
	public static final String REMOTES = "refs/remotes/";
	public static final String TAGS = "refs/tags/";

	public static final Ref HEAD = new Ref("HEAD", false);

	@NotNull
	private final String fullName;
	private final boolean commit;

	private Ref(@NotNull String fullName, boolean commit) {
		this.fullName = fullName;
		this.commit = commit;
	}

	/**
	 * The local branch of that name; a full name is accepted too, and a remote-tracking branch's
	 * full name gives the branch of the same name on its remote (refs/remotes/origin/x gives x).
	 */
	@NotNull
	public static Ref branch(@NotNull String name) {
		if (name.startsWith(HEADS)) {
			return new Ref(name, false);
		}
		if (name.startsWith(REMOTES)) {
			final int slash = name.indexOf('/', REMOTES.length());
			return new Ref(HEADS + name.substring(slash + 1), false);
		}
		return new Ref(HEADS + name, false);
	}

	@NotNull
	public static Ref tag(@NotNull String name) {
		return new Ref(name.startsWith(TAGS) ? name : TAGS + name, false);
	}

	@NotNull
	public static Ref remoteBranch(@NotNull String remote, @NotNull String name) {
		return new Ref(REMOTES + remote + "/" + name, false);
	}

	/**
	 * The ref of that full name, as Git lists it.
	 */
	@NotNull
	public static Ref of(@NotNull String fullName) {
		return new Ref(fullName, false);
	}

	/**
	 * The commit of that (full) ID.
	 */
	@NotNull
	public static Ref commit(@NotNull String id) {
		return new Ref(id, true);
	}

	@NotNull
	public String getFullName() {
		return fullName;
	}

	/**
	 * The name without refs/heads/, refs/remotes/ or refs/tags/: develop, origin/develop, 1.0.
	 */
	@NotNull
	public String getName() {
		for (String prefix : new String[]{HEADS, REMOTES, TAGS}) {
			if (fullName.startsWith(prefix)) {
				return fullName.substring(prefix.length());
			}
		}
		return fullName;
	}

	@NotNull
	public String getShortName() {
		return getName();
	}

	@NotNull
	@Override
	public String getDisplayName() {
		return getName();
	}

	public boolean isLocalBranch() {
		return fullName.startsWith(HEADS);
	}

	/**
	 * @param includeHead whether a remote's HEAD (refs/remotes/origin/HEAD) counts
	 */
	public boolean isRemoteBranch(boolean includeHead) {
		return fullName.startsWith(REMOTES) && (includeHead || !fullName.endsWith("/HEAD"));
	}

	/**
	 * Whether it is under refs/remotes/ (a remote-tracking branch or a remote's HEAD).
	 */
	public boolean isRemote() {
		return fullName.startsWith(REMOTES);
	}

	/**
	 * Whether it is a local or a remote-tracking branch.
	 */
	public boolean isBranch() {
		return isLocalBranch() || isRemoteBranch(true);
	}

	public boolean isTag() {
		return fullName.startsWith(TAGS);
	}

	/**
	 * The remote of a remote-tracking branch, null for other refs.
	 */
	@Nullable
	public RemoteRepository getRemotePart() {
		if (!isRemoteBranch(true)) {
			return null;
		}
		final int slash = fullName.indexOf('/', REMOTES.length());
		return slash > REMOTES.length() ? new RemoteRepository(fullName.substring(REMOTES.length(), slash)) : null;
	}

	/**
	 * The remote of a remote-tracking branch; fails for other refs.
	 */
	@NotNull
	public RemoteRepository getRemote() {
		return Assertions.notNull(getRemotePart());
	}

	@Override
	public String getSha() {
		return fullName;
	}

	@NotNull
	@Override
	public String getFullSha() {
		return fullName;
	}

	@NotNull
	@Override
	public String getShortSha() {
		return commit ? ShortSha.shorten(fullName) : getName();
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Ref && ((Ref) o).fullName.equals(fullName);
	}

	@Override
	public int hashCode() {
		return fullName.hashCode();
	}

	@Override
	public String toString() {
		return fullName;
	}
}
