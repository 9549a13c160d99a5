package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Tells that a repository's index is locked (its .git/index.lock exists), which a git process
 * that runs or crashed leaves; offers to delete the lock.
 */
final class IndexLockNotification extends Notification {
	private final File indexLock;
	private final String deleteAction = actionId("delete");

	/**
	 * @param controller the controller that posts it
	 * @param indexLock  the lock file
	 */
	IndexLockNotification(@NotNull MainFrameController controller, @NotNull String id, @Nullable String qualifier, @NotNull String text,
						  @NotNull Severity severity, @Nullable NotificationSource source, boolean dismissable, @NotNull NotificationListener listener,
						  @NotNull File indexLock) {
		super(id, qualifier, text, severity, source, dismissable, listener);
		this.indexLock = indexLock;
	}

	@Override
	public void fillBody(@NotNull Visitor x) {
		x.append("A git command runs in the repository, or one was stopped before it could remove " + indexLock
						 + ". While the lock is there, commands that change the index fail. If no git command runs, delete the lock.");
		x.appendLineBreaks(2);
		x.appendLink("Delete Lock", deleteAction);
		appendSeparator(x);
		appendDismissAction(x);
	}

	@Override
	public void handleAction(@NotNull String action) {
		if (!action.equals(deleteAction)) {
			super.handleAction(action);
			return;
		}
		if (indexLock.delete() || !indexLock.exists()) {
			close(false);
		} else {
			MainFrameController.log.warn("Could not delete " + indexLock);
		}
	}
}
