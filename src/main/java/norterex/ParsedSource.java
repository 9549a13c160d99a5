/*
 * Wraps a CommitInfo and forwards the author, committer and message reads to it as CommitContent.
 */
package norterex;

import org.eclipse.jgit.lib.PersonIdent;
import org.jetbrains.annotations.NotNull;

/**
 * A commit's content as the {@link CommitIndex} holds it.
 */
final class ParsedSource implements CommitContent {
	@NotNull
	private final CommitContent content;

	ParsedSource(@NotNull CommitInfo info) {
		// The cast fails with ClassCastException here, at construction, if the given info does not
		// also implement CommitContent.
		this.content = (CommitContent) info;
	}

	@NotNull
	@Override
	public PersonIdent getAuthor() {
		return content.getAuthor();
	}

	@NotNull
	@Override
	public PersonIdent getCommitter() {
		return content.getCommitter();
	}

	@NotNull
	@Override
	public String getMessage() {
		return content.getMessage();
	}
}
