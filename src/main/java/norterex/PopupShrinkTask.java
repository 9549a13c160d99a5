/*
 * Shrinks a timed notification's popup by reducing its width hint over two seconds, running again
 * every 10 ms. Each run stops if the selection moved on, the timeout was cleared, the panel is
 * disposed or hidden, or there is no size hint. After the duration it deactivates the
 * notification.
 */
package norterex;

import org.eclipse.swt.graphics.Point;

class PopupShrinkTask implements Runnable {

	private final long durationMs;

	private long startTime;
	private Point startSize;

	final Notification notification;
	final NotificationPopup owner;

	PopupShrinkTask(NotificationPopup owner, Notification notification) {
		this.owner = owner;
		this.notification = notification;

		durationMs = 2000;
	}

	@Override
	public void run() {
		if (owner.selected != notification || notification.getTimeout() == 0) {
			return;
		}

		if (owner.panel.isDisposed() || !owner.panel.isVisible()) {
			return;
		}

		Point size = ControlSizes.getSizeHint(owner.panel);
		if (size == null) {
			return;
		}

		long time = System.currentTimeMillis();

		// The first run only records the start time and size; shrinking begins on the next tick.
		if (startTime == 0) {
			startTime = time;
			startSize = size;
		} else {
			long elapsed = time - startTime;
			if (elapsed > durationMs) {
				notification.setActive(false);
				return;
			}

			// Quadratic easing of the width

			double percent = elapsed * 1.0 / durationMs;
			// At 1000 ms of 2000, percent becomes 1 - 0.25 = 0.75, so a width of 300 shrinks to
			// 225.
			percent = 1 - percent * percent;

			int width = (int) Math.round(startSize.x * percent);

			if (width != startSize.x) {
				size = new Point(width, size.y);

				ControlSizes.setSizeHint(owner.panel, size);
				owner.panel.getParent().layout();
			}
		}

		UiThread.timerExec(10, this);
	}
}
