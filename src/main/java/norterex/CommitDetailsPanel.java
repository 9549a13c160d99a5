/*
 * Shows one commit's details as linked text for a LinkedTextPanel. Each callback gets the selected
 * item and resolves it again through parse, which opens a fresh RevWalk for the ShaSource's ID.
 * accepts must therefore pass before appendHeader or appendDetails run, because those two use the
 * parsed commit without a null check. The header gives the full ID, then the parents by short ID,
 * then the author and the committer. The details give the trimmed message, with each URL turned
 * into a link to itself.
 */
package norterex;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.PersonIdent;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevWalk;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The details of the log's selected commit (a {@link ShaSource}), read from the repository: its ID
 * (a copy link), parents (select links), author and committer (mail links) with dates, and its
 * message with its URLs as links.
 */
public final class CommitDetailsPanel extends LinkedTextPanel {
	/**
	 * Matches http or https followed by a run of characters that are not whitespace, angle
	 * brackets or double quotes.
	 */
	private static final Pattern URL = Pattern.compile("https?://[^\\s<>\"]+");

	private final Repository repository;

	public CommitDetailsPanel(@NotNull SelectionSink selectionSink, @NotNull BackgroundExecutor context, @NotNull ActionContext dateFormats,
			@NotNull DialogHost browser, @NotNull Repository repository) {
		super(selectionSink, context, dateFormats, browser);
		this.repository = repository;
	}

	@Override
	protected boolean accepts(Object item, ProgressMonitor monitor) {
		// Refuses an item that is not a ShaSource or whose ID names no commit, so the later casts
		// and parse results can be relied on.
		return item instanceof ShaSource && parse(item) != null;
	}

	@Nullable
	@Override
	protected String describe(@NotNull Object item) {
		return "Commit " + ShortSha.shorten(((ShaSource) item).getSha());
	}

	@Override
	protected void activate(Object item) {
		navigateTo(((ShaSource) item).getSha());
	}

	@Override
	protected void appendHeader(Object item, Visitor sink) {
		final RevCommit commit = parse(item);
		sink.append("Commit: ");
		sink.appendLink(commit.name(), "norterex://copyCommit?" + commit.name());
		// For a root commit the loop does not run, so no Parents line appears; the first parent
		// opens the line and each further parent is preceded by a comma.
		for (int i = 0; i < commit.getParentCount(); i++) {
			if (i == 0) {
				sink.appendLineBreaks(1);
				sink.append("Parents: ");
			} else {
				sink.append(", ");
			}
			final String parent = commit.getParent(i).name();
			sink.appendLink(ShortSha.shorten(parent), "norterex://selectCommit?" + parent);
		}
		appendPerson("Author: ", commit.getAuthorIdent(), sink);
		appendPerson("Committer: ", commit.getCommitterIdent(), sink);
	}

	@Override
	protected void appendDetails(Object item, Visitor sink) {
		// Text between matches is appended plainly and each match as a link whose target is its
		// own text; pos marks the end of the last match, so the tail after it goes last.
		final String message = parse(item).getFullMessage().trim();
		final Matcher m = URL.matcher(message);
		int pos = 0;
		while (m.find()) {
			sink.append(message.substring(pos, m.start()));
			sink.appendLink(m.group(), m.group());
			pos = m.end();
		}
		sink.append(message.substring(pos));
	}

	@Override
	protected void navigateTo(@NotNull String commitId) {
		select(commitId);
	}

	private void appendPerson(@NotNull String label, @NotNull PersonIdent person, @NotNull Visitor sink) {
		sink.appendLineBreaks(1);
		sink.append(label);
		// Empty names or addresses are passed on as null.
		appendPerson(Strings.emptyToNull(person.getName()), Strings.emptyToNull(person.getEmailAddress()), person.getWhen(), sink);
	}

	/**
	 * @return the commit, null if the item names none in the repository
	 */
	@Nullable
	private RevCommit parse(Object item) {
		try (RevWalk walk = new RevWalk(repository)) {
			// The ^{commit} suffix peels the ID to a commit, so an annotated tag that points at a
			// commit resolves to that commit.
			final ObjectId id = repository.resolve(((ShaSource) item).getSha() + "^{commit}");
			return id != null ? walk.parseCommit(id) : null;
		} catch (IOException e) {
			// Read errors are rethrown unchecked, so even accepts fails with an exception rather
			// than returning false.
			throw new UncheckedIOException(e);
		}
	}
}
