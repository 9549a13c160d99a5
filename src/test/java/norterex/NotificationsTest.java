/*
 * Publishes notices through NotificationPublisher over a PersistentNotificationStore in a
 * temporary settings directory, then checks what the status bar, the popup and the channel show.
 * Each call to host() builds a fresh store on the same directory, so a second host sees what an
 * earlier one saved; the dismissal and snooze tests rely on this to check state after a reload.
 * Notice is a minimal Notification at WARNING severity whose body holds only the dismiss action
 * and which exposes snoozing to the tests.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Publishes notices the way the program does, through NotificationPublisher and the store in
 * notifications.yml.
 */
class NotificationsTest {
  /**
   * JUnit makes a new test instance per method by default, so each test gets its own settings
   * directory, and the hosts within one test share it.
   */
  @TempDir
  File settings;

  @Test
  void publishedNoticesShowInTheStatusItemAndThePopup() {
    final Display display = new Display();
    try {
      // The display is registered as the UI thread before any notification widget or publisher
      // work happens on it.
      UiThread.init(display);
      final NotificationHost host = host();
      final NotificationSource channel = host.createChannel("main");
      final Shell shell = new Shell(display);
      final StatusBar statusBar = new StatusBar(shell);
      final NotificationPanel panel = new NotificationPanel(host, channel);
      panel.show(statusBar);
      // The popup content is created in the same shell as the status bar, so the one walk over the
      // shell finds the texts of both.
      panel.panelFactory().createObject(shell);
      shell.open();

      new Notice("fetched", null, "Fetched 3 commits", host).publish();
      new Notice("pushed", null, "Pushed master", host).publish();
      // Each pass drains the queue until readAndDispatch has nothing left, and the passes repeat
      // so that work queued by earlier events also runs, without ever sleeping.
      for (int i = 0; i < 50; i++) {
        while (display.readAndDispatch()) {
          // process the refresh
        }
      }

      final List<String> texts = new ArrayList<>();
      collectTexts(shell, texts);
      // Two published notices give the count "2 new notifications", and the popup shows the first
      // of them with the prefix "1/2: ".
      assertTrue(texts.contains("2 new notifications"), texts.toString());
      assertTrue(texts.stream().anyMatch(text -> text.startsWith("1/2: ")), texts.toString());
    } finally {
      // Disposing in finally frees the display even when an assertion fails, since other tests in
      // this JVM create their own Display.
      display.dispose();
    }
  }

  @Test
  void noticesWithTheSameKeyAreKeptOnce() {
    final NotificationHost host = host();
    final NotificationSource channel = host.createChannel("main");
    // Id and qualifier together decide sameness: the second repo1 notice is dropped and repo2 is
    // kept, leaving 2.
    new Notice("lock", "repo1", "Repository 'repo1' has a locked index.", host).publish();
    new Notice("lock", "repo1", "Repository 'repo1' has a locked index.", host).publish();
    new Notice("lock", "repo2", "Repository 'repo2' has a locked index.", host).publish();

    assertEquals(2, channel.getNotifications().size());
  }

  @Test
  void aNoticeDismissedForeverStaysDismissedAfterReloadingTheStore() {
    final Notice notice = new Notice("lock", null, "locked", host());
    notice.publish();
    // Closing with true records the dismissal in the store on disk, not only in this host.
    notice.close(true);

    // A new host reads the saved state, so republishing "lock" is suppressed and only "other"
    // reaches the channel.
    final NotificationHost reloaded = host();
    final NotificationSource channel = reloaded.createChannel("main");
    new Notice("lock", null, "locked", reloaded).publish();
    new Notice("other", null, "other", reloaded).publish();

    assertEquals(List.of("other"), channel.getNotifications().stream().map(Notification::getId).toList());
  }

  @Test
  void aSnoozedNoticeIsDueAgainAfterItsDays() {
    final PersistentNotificationStore store = PersistentNotificationStore.create(settings.toPath(), new SettingsManager(), Collections.emptySet());
    final NotificationHost host = NotificationPublisher.create(store);
    final Notice notice = new Notice("update", null, "Update available", host);
    notice.publish();
    // The snooze starts at or after this time, so the notice is due from at least before + 48 h:
    // before + 47 h is always too early, while now + 48 h is always late enough.
    final long before = System.currentTimeMillis();
    notice.snoozeDays(2);

    final PersistentNotificationStore reloaded = PersistentNotificationStore.create(settings.toPath(), new SettingsManager(), Collections.emptySet());
    assertFalse(reloaded.isDue(notice, before + 47 * 3600_000L));
    assertTrue(reloaded.isDue(notice, System.currentTimeMillis() + 48 * 3600_000L));
  }

  private NotificationHost host() {
    return NotificationPublisher.create(PersistentNotificationStore.create(settings.toPath(), new SettingsManager(), Collections.emptySet()));
  }

  /**
   * Recursive walk that gathers the visible text of buttons, labels and styled text under a
   * composite, in child order.
   */
  private static void collectTexts(final Composite parent, final List<String> texts) {
    for (Control child : parent.getChildren()) {
      if (child instanceof Button) {
        texts.add(((Button) child).getText());
      } else if (child instanceof Label) {
        texts.add(((Label) child).getText());
      } else if (child instanceof StyledText) {
        texts.add(((StyledText) child).getText());
      }
      // This check is separate from the chain above because a StyledText is itself a Composite, so
      // it is both recorded and descended into.
      if (child instanceof Composite) {
        collectTexts((Composite) child, texts);
      }
    }
  }

  /**
   * Fixed WARNING severity; fillBody adds only the dismiss action, which is all the tests need.
   */
  private static final class Notice extends Notification {
    Notice(final String id, final String qualifier, final String text, final NotificationHost host) {
      super(id, qualifier, text, Severity.WARNING, null, true, host);
    }

    @Override
    public void fillBody(final Visitor appender) {
      appendDismissAction(appender);
    }

    /**
     * Gives the tests access to snooze with a count of days.
     */
    void snoozeDays(final int days) {
      snooze(days);
    }
  }
}
