package norterex;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.jgit.lib.Repository;
import org.jetbrains.annotations.NotNull;

/**
 * The refs of a repository as they were when it was read: its local and remote-tracking branches
 * and its tags.
 */
public final class NodeFilter {
	@NotNull
	private final Set<Ref> refs;

	private NodeFilter(@NotNull Set<Ref> refs) {
		this.refs = Collections.unmodifiableSet(refs);
	}

	/**
	 * Reads the repository's branches and tags.
	 */
	@NotNull
	public static NodeFilter read(@NotNull Repository repository) {
		final Set<Ref> refs = new LinkedHashSet<>();
		try {
			for (org.eclipse.jgit.lib.Ref ref : repository.getRefDatabase().getRefsByPrefix(Ref.HEADS, Ref.REMOTES, Ref.TAGS)) {
				refs.add(Ref.of(ref.getName()));
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return new NodeFilter(refs);
	}

	/**
	 * The local and remote-tracking branches and the tags.
	 */
	@NotNull
	public Set<Ref> getBranches() {
		return refs;
	}
}
