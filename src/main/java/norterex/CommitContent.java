package norterex;

import org.eclipse.jgit.lib.PersonIdent;
import org.jetbrains.annotations.NotNull;

/**
 * What a Log row shows of its commit: author, committer (with their dates) and message.
 */
public interface CommitContent {
	@NotNull
	PersonIdent getAuthor();

	@NotNull
	PersonIdent getCommitter();

	@NotNull
	String getMessage();
}
