/*
 * Shows one notification at a time in a bordered panel, with arrows, the mouse wheel and an "n/m"
 * prefix for stepping through a sorted list. setNotifications stores a copy of the list and, once
 * createControl's deferred step has set the panel, calls refresh. refresh sorts the list, picks
 * the selection, rebuilds the single row, resizes the panel and starts a PopupShrinkTask for a
 * timed notification. PopupEventHandler and PopupShrinkTask read and change the selected, panel
 * and notifications fields directly.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import com.miratra.common.gui.theme.ThemeStyles;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class NotificationPopup {

	final NotificationHost host;

	/**
	 * Starts as an empty immutable list; setNotifications replaces it with an ArrayList copy,
	 * which refresh then sorts in place.
	 */
	@NotNull
	List notifications;

	Notification selected;
	/**
	 * Assigned only in createControl's deferred runnable; while it is null, setNotifications just
	 * stores the list.
	 */
	Composite panel;

	public NotificationPopup(@NotNull NotificationHost host) {
		notifications = Collections.emptyList();

		this.host = host;
	}

	@NotNull
	public Control createControl(@NotNull Composite parent) {
		Assertions.assertTrue(panel == null);

		final Composite panel = new Composite(parent, SWT.BORDER);
		ThemeStyles.apply("notification", panel);

		// INHERIT_FORCE makes every child draw on the panel's themed background.
		panel.setBackgroundMode(SWT.INHERIT_FORCE);

		final FillLayout layout = new FillLayout();
		layout.marginHeight = 10;
		layout.marginWidth = 10;
		panel.setLayout(layout);

		final PopupEventHandler handler = new PopupEventHandler(this);
		panel.addListener(SWT.MouseVerticalWheel, handler);
		panel.addListener(SWT.Dispose, handler);
		panel.addListener(SWT.MouseEnter, handler);
		panel.addListener(SWT.MouseMove, handler);
		panel.setData("MouseWheel", handler);

		// The panel field is set later on the UI thread, and the stored list is then replayed, so
		// notifications that arrived before the control existed still appear.
		UiThread.asyncExec(new Runnable() {
			@Override
			public void run() {
				NotificationPopup.this.panel = panel;
				setNotifications(notifications);
			}
		}, panel);

		return panel;
	}

	public void setNotifications(@NotNull List notifications) {
		// The sizes are compared before the field is replaced. When the count changes, the current
		// selection is passed as the target, so refresh marks it dismissed and keeps it selected.
		// When the count is the same, null is passed and nothing is marked.
		final boolean countChanged = this.notifications.size() != notifications.size();
		this.notifications = new ArrayList(notifications);

		if (panel == null || panel.isDisposed()) {
			return;
		}

		if (notifications.isEmpty()) {
			// An empty list only hides the panel; the old row and the selection stay in place.
			panel.setVisible(false);
		} else {
			refresh(countChanged ? selected : null);
		}
	}

	/**
	 * Only the sign of count matters, and the selection moves one step without wrapping at either
	 * end. If the selection is not in the list, indexOf returns -1, so a forward step selects
	 * index 0 and a backward step does nothing.
	 */
	void moveSelection(int count) {
		final int idx = notifications.indexOf(selected);
		if (idx < notifications.size() - 1 && count > 0) {
			refresh((Notification) notifications.get(idx + 1));
		} else if (idx > 0 && count < 0) {
			refresh((Notification) notifications.get(idx - 1));
		}
	}

	private void refresh(@Nullable Notification target) {
		final NotificationDismissal dismissal = host.getDismissal();

		// We sort the notifications in the following order:
		// 1. Notifications with a timeout first
		// 2. Not suppressed before suppressed
		// 3. Order by severity
		// 4. Text

		notifications.sort((Comparator<Notification>) (o1, o2) -> {
			final boolean timed1 = o1.getTimeout() > 0;
			final boolean timed2 = o2.getTimeout() > 0;

			if (timed1 != timed2) {
				return timed1 ? -1 : 1;
			}

			final boolean suppressed1 = dismissal.isSuppressed(o1);
			final boolean suppressed2 = dismissal.isSuppressed(o2);

			if (suppressed1 != suppressed2) {
				return suppressed1 ? 1 : -1;
			}

			final int severity1 = o1.getSeverity().ordinal();
			final int severity2 = o2.getSeverity().ordinal();

			final int bySeverity = OrdinalComparison.compare(severity1, severity2);
			if (bySeverity != 0) {
				return bySeverity;
			}

			return o1.getText().compareTo(o2.getText());
		});

		// Choosing a target marks the previous selection dismissed, even when the target is that
		// same object.
		if (target != null) {
			if (selected != null) {
				dismissal.markDismissed(selected);
			}
			selected = target;
		}

		// The list is non-empty here: setNotifications returns before refresh on an empty list,
		// and moveSelection only targets existing entries.
		Notification first = (Notification) notifications.get(0);
		// A selection that is still listed is kept, unless it is untimed and the sorted head is
		// timed. For example, an untimed selection with a head whose timeout is 5 switches to the
		// head. A null or missing selection falls back to the first entry.
		if (!(selected == null || !notifications.contains(selected))) {
			if (selected.getTimeout() == 0 && first.getTimeout() > 0) {
				selected = first;
			}
		} else {
			selected = first;
		}

		// Redraw stays off while the row is rebuilt, and the finally block turns it back on even
		// if building the row throws.
		panel.setRedraw(false);
		try {
			Control[] children = panel.getChildren();
			// The panel holds at most one row. If that row holds the focus, the focus moves to the
			// panel before the row is disposed, so it stays inside the popup.
			if (children.length == 1) {
				if (DpiScale.containsFocus(children[0], true)) {
					panel.forceFocus();
				}
				children[0].dispose();
			}
			addRow(selected, panel);
			panel.layout();

			updateSize();
		} finally {
			panel.setRedraw(true);
		}

		panel.setVisible(true);

		// The timeout is in seconds, so 5 schedules the shrink task after 5000 ms. Every refresh
		// of a timed entry schedules a new task, and tasks whose notification is no longer
		// selected stop on their first run.
		final int timeout = selected.getTimeout();
		if (timeout > 0) {
			UiThread.timerExec(timeout * 1000, new PopupShrinkTask(this, selected));
		}
	}

	/**
	 * The natural width is the floor for the final width hint. When it exceeds 300 times the scale
	 * factor, the height is taken from a layout at that capped width.
	 */
	final void updateSize() {
		Point size = ControlSizes.computeSize(panel);

		final int minWidth = size.x;
		final int maxWidth = 300 * DpiScale.getScaleFactor(panel);

		if (size.x > maxWidth) {
			size = panel.computeSize(maxWidth, -1);
		}

		size.x = Math.max(size.x, minWidth);
		ControlSizes.setSizeHint(panel, size);

		// The window must lay out anew to honour the new size hint: the popup's height sets its
		// header's.
		panel.requestLayout();
	}

	/**
	 * Builds the one visible row. An inner grid holds the icon above the previous and next arrows.
	 * Beside it sit the message and close icon, with the detail text below them. The inner grid
	 * spans from the message row down to the last row.
	 */
	private void addRow(@NotNull final Notification notification, @NotNull Composite panel) {
		final RichTextStyler styler = new RichTextStyler();
		// fillBody must fill the styler first, because its text and style ranges feed
		// createDetailText.
		notification.fillBody(styler);

		final Composite content = CompositeFactory.create(panel);
		ThemeStyles.apply("inherit", content);

		final Label label = new Label(content, SWT.NONE);
		label.setImage(iconFor(notification));

		final Button prev = new Button(content, SWT.ARROW | SWT.LEFT | SWT.FLAT);
		final Button next = new Button(content, SWT.ARROW | SWT.RIGHT | SWT.FLAT);

		Listener listener = new Listener() {
			@Override
			public void handleEvent(Event event) {
				if (event.widget == prev) {
					moveSelection(-1);
				} else if (event.widget == next) {
					moveSelection(1);
				}
			}
		};

		prev.addListener(SWT.Selection, listener);
		next.addListener(SWT.Selection, listener);

		int idx = notifications.indexOf(notification);
		// An index of -1 makes both flags false. With three entries and index 0, previous is
		// disabled and next enabled; with a single entry both arrows are hidden.
		boolean canPrev = idx > 0;
		boolean canNext = idx >= 0 && idx < notifications.size() - 1;

		if (canPrev || canNext) {
			prev.setEnabled(canPrev);
			next.setEnabled(canNext);
		} else {
			prev.setVisible(false);
			next.setVisible(false);
		}

		GridBuilder builder = new GridBuilder(content);
		builder.addColumn();

		builder.addGapColumn();
		builder.addColumn();

		builder.add(label, builder.getCurrentRow(), 0, 1, 3, false, false, false, false);
		builder.addRow();

		final int row = builder.getCurrentRow();
		builder.add(prev, row, 0);
		builder.add(next, row, 2);

		String text = notification.getText();
		if (notifications.size() > 1) {
			// The second of three entries reads "2/3: text"; idx + 1 is added as a number before
			// the string concatenation starts.
			text = idx + 1 + "/" + notifications.size() + ": " + text;
		}

		// msgWidth is an out-parameter. Both the message call and the detail call raise it to
		// their widest single word, and the message column is then fixed at that width.
		final int[] msgWidth = new int[1];
		final Control msgText = createMessage(text, msgWidth, content);

		final Control closeLabel = createCloseButton(selected, content);
		// A close label for a notification that cannot be dismissed stays in the grid but is
		// invisible.
		closeLabel.setVisible(notification.isDismissable());

		final Control styledText = createDetailText(notification, styler, msgWidth, content);

		final GridBuilder layoutBuilder = GridBuilder.of(content);
		layoutBuilder.addColumn();

		layoutBuilder.addSpacingColumn();
		layoutBuilder.addFixedColumn(msgWidth[0]);
		layoutBuilder.addSpacingColumn();

		layoutBuilder.addColumn();

		final int row2 = layoutBuilder.getCurrentRow();
		layoutBuilder.add(msgText, row2, 2);
		layoutBuilder.add(closeLabel, row2, 4, true, true, false, true);
		layoutBuilder.addRow();

		layoutBuilder.add(styledText, layoutBuilder.getCurrentRow(), 2, 1, 3);
		layoutBuilder.addFillRow();

		layoutBuilder.add(builder, row2, 0, layoutBuilder.getLastRow() - row2 + 1, 1, true, true, false, false);
	}

	private Image iconFor(Notification notification) {
		switch (notification.getSeverity()) {
			case ERROR:
				return Icons.getErrorIcon();
			case WARNING:
				return Icons.getWarningIcon();
			default:
				return Icons.getInfoIcon();
		}
	}

	/**
	 * A click calls the notification's own dismiss, whereas disposing the panel dismisses entries
	 * through the host's dismissal state.
	 */
	private Control createCloseButton(final Notification notification, Composite parent) {
		Label label = new Label(parent, SWT.NONE);
		label.setImage(Icons.getCloseIcon());
		label.setCursor(UiThread.getSystemCursor(SWT.CURSOR_HAND));
		label.addListener(SWT.MouseUp, new Listener() {
			@Override
			public void handleEvent(Event event) {
				NotificationPublisher.LOG.info("Close button clicked " + notification);
				notification.dismiss();
			}
		});
		return label;
	}

	/**
	 * Wraps a read-only, wrapping StyledText in its own zero-margin composite and returns the text
	 * widget; callers lay out its parent.
	 */
	private StyledText createStyledText(
		String text,
		@Nullable RichTextStyler styler,
		Font font,
		int[] maxWidth,
		Composite parent
	) {
		Composite content = CompositeFactory.create(parent);
		ThemeStyles.apply("inherit", content);

		GridLayout layout = new GridLayout(1, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		content.setLayout(layout);

		StyledText result = new StyledText(content, SWT.WRAP | SWT.READ_ONLY);
		result.setBackground(content.getBackground());
		ThemeStyles.apply("inherit", result);

		result.setCaret(null);
		result.setFont(font);

		StyleRange[] ranges = styler != null ? styler.createStyleRanges(result) : null;

		// Find the maximum width that's required for the message (without spaces
		// as there is line wrapping)

		result.setText(text.replace(' ', '\n'));
		if (ranges != null) {
			result.setStyleRanges(ranges);
		}

		// maxWidth[0] only grows, so it holds the widest word over every call that shares the
		// array.
		maxWidth[0] = Math.max(ControlSizes.computeSize(result).x, maxWidth[0]);

		result.setText(text);

		if (ranges != null) {
			result.setStyleRanges(ranges);
			// ranges is non-null only when a styler was given, so styler cannot be null here.
			styler.applyTo(result);
		}

		// Set the computed width as hint to limit it to a maximum (so it can span
		// multiple lines, and wrap them in the specified width)

		int width = ControlSizes.computeSize(result).x;

		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		// The preferred width is capped at 400 times the scale factor, so longer text wraps at
		// that width.
		gd.widthHint = Math.min(width, 400 * DpiScale.getScaleFactor(result));

		result.setLayoutData(gd);

		ControlSizes.applySizeHint(content);

		// The hint is reset to the default of -1 once applySizeHint has run with it.
		gd.widthHint = -1;
		return result;
	}

	private Control createMessage(String text, int[] maxWidth, Composite parent) {
		// The message uses the title font with no styler and returns the wrapper composite.
		return createStyledText(text, null, UiThread.getInstance().getTitleFont(), maxWidth, parent).getParent();
	}

	private Control createDetailText(
		final Notification notification,
		RichTextStyler styler,
		int[] maxWidth,
		Composite parent
	) {
		final StyledText st = createStyledText(
			styler.getText(), styler, UiThread.getInstance().getDetailFont(), maxWidth, parent
		);

		Listener listener = new Listener() {
			@Override
			public void handleEvent(Event event) {
				// A left-button release checks for a link under the pointer and passes it to the
				// notification; losing focus collapses the selection to offset 0.
				if (event.type == SWT.MouseUp && event.button == 1) {
					String link = LinkHitTest.getLinkAt(st, event.x, event.y);
					if (link != null) {
						NotificationPublisher.LOG.info("Link " + link + " clicked for " + notification);
						notification.handleAction(link);
					}
				} else if (event.type == SWT.FocusOut) {
					st.setSelection(0);
				}
			}
		};

		st.addListener(SWT.FocusOut, listener);
		st.addListener(SWT.MouseUp, listener);

		return st.getParent();
	}
}
