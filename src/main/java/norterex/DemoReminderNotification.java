package norterex;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reminds that an unlicensed copy runs for evaluation, with the days of the period left.
 */
final class DemoReminderNotification extends Notification {
	private final Evaluation evaluation;

	/**
	 * @param controller the controller that posts it
	 * @param evaluation the evaluation period
	 */
	DemoReminderNotification(@NotNull MainFrameController controller, @NotNull String id, @Nullable String qualifier, @NotNull String text,
							 @NotNull Severity severity, @Nullable NotificationSource source, boolean dismissable, @NotNull NotificationListener listener,
							 @NotNull Evaluation evaluation) {
		super(id, qualifier, text, severity, source, dismissable, listener);
		this.evaluation = evaluation;
	}

	@Override
	public void fillBody(@NotNull Visitor x) {
		final long daysLeft = ChronoUnit.DAYS.between(LocalDate.now(), evaluation.getEndDate()) + 1;
		x.append("This copy of " + AbstractAppDelegate.APP_NAME + " is not licensed. "
						 + (daysLeft > 0 ? daysLeft + (daysLeft == 1 ? " day" : " days") + " of the evaluation are left." : "The evaluation period is over."));
		x.appendLineBreaks(2);
		appendSnoozeAction(x);
	}
}
