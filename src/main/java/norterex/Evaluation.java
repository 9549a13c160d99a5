package norterex;

import java.time.Clock;
import java.time.LocalDate;

import org.jetbrains.annotations.NotNull;

/**
 * The evaluation period of an unlicensed copy: it starts on the first day the program runs and
 * lasts {@link #DAYS} days; the reminder about it is due once a day.
 */
public final class Evaluation {
	public static final int DAYS = 30;

	private static final String START_DAY = "startDay";
	private static final String REMINDED_DAY = "remindedDay";

	private final ConfigSection section;
	private final Clock clock;

	/**
	 * @param section where the first day and the day of the last reminder are kept (as epoch days)
	 */
	public Evaluation(@NotNull ConfigSection section, @NotNull Clock clock) {
		this.section = section;
		this.clock = clock;
	}

	/**
	 * The last day of the evaluation period.
	 */
	@NotNull
	public LocalDate getEndDate() {
		return getStartDate().plusDays(DAYS - 1);
	}

	/**
	 * Whether the reminder was not shown yet today.
	 */
	public boolean isReminderDue() {
		final Object reminded = section.getValue(REMINDED_DAY);
		return !(reminded instanceof Number) || ((Number) reminded).longValue() < today().toEpochDay();
	}

	public void markReminded() {
		section.setValue(REMINDED_DAY, today().toEpochDay());
	}

	@NotNull
	private LocalDate getStartDate() {
		final Object start = section.getValue(START_DAY);
		if (start instanceof Number) {
			return LocalDate.ofEpochDay(((Number) start).longValue());
		}
		final LocalDate today = today();
		section.setValue(START_DAY, today.toEpochDay());
		return today;
	}

	@NotNull
	private LocalDate today() {
		return LocalDate.now(clock);
	}
}
