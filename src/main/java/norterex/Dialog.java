package norterex;

import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A progress dialog: shows a message and a running bar while a job runs on a background thread,
 * then lets the job's outcome show its own dialog over it, and closes.
 */
public final class Dialog {
    /**
     * Work run off the UI thread while the dialog shows.
     */
    public interface Job {
        /**
         * @param monitor tells whether the user cancelled
         * @param dialog  the progress dialog, as host for dialogs
         * @return what to show over the progress dialog on the UI thread before it closes, or null
         */
        @Nullable
        Outcome run(@NotNull ProgressMonitor monitor, @NotNull DialogHost dialog);
    }

    /**
     * Shows a job's result on the UI thread, over the still open progress dialog.
     */
    public interface Outcome {
        void show(@NotNull DialogHost dialog);
    }

    private Dialog() {
    }

    /**
     * Opens the progress dialog over the parent and starts the job on one of the executor's
     * threads; returns at once. Must run on the UI thread.
     *
     * @param cancelable whether the dialog has a Cancel button (and closing it cancels)
     * @param modal      whether the dialog blocks the application's other windows
     */
    public static void run(@NotNull Job job, @NotNull BackgroundExecutor executor, @NotNull ProgressSettings settings, boolean cancelable,
                           boolean modal, @NotNull DialogHost parent) {
        UiThread.checkThread();
        final Shell parentShell = parent.getShell();
        final int style = SWT.TITLE | SWT.BORDER | (modal ? SWT.APPLICATION_MODAL : SWT.MODELESS);
        final Shell shell = parentShell != null ? new Shell(parentShell, style) : new Shell(Display.getCurrent(), style);
        shell.setText(settings.getTitle());
        final int scale = DpiScale.getScaleFactor(shell);
        final GridLayout layout = new GridLayout(1, false);
        layout.marginWidth = layout.marginHeight = 3 * Theme.get().getSpacing() * scale;
        layout.verticalSpacing = 2 * Theme.get().getSpacing() * scale;
        shell.setLayout(layout);

        final Label message = new Label(shell, SWT.WRAP);
        message.setText(settings.getMessage());
        message.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
        final ProgressBar bar = new ProgressBar(shell, SWT.HORIZONTAL | SWT.INDETERMINATE);
        final GridData barData = new GridData(SWT.FILL, SWT.CENTER, true, false);
        barData.widthHint = 360 * scale;
        bar.setLayoutData(barData);

        final AtomicBoolean cancelled = new AtomicBoolean();
        if (cancelable) {
            final Button cancel = new Button(shell, SWT.PUSH);
            cancel.setText("Cancel");
            cancel.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
            cancel.addListener(SWT.Selection, event -> {
                cancelled.set(true);
                cancel.setEnabled(false);
            });
        }
        // The dialog closes when the job is done; closing it before only cancels, if allowed.
        shell.addListener(SWT.Close, event -> {
            event.doit = false;
            if (cancelable) {
                cancelled.set(true);
            }
        });
        shell.pack();
        placeOver(shell, parentShell);
        shell.open();

        final DialogHost host = new DialogHost(shell);
        executor.execute(() -> {
            Outcome outcome = null;
            try {
                outcome = job.run(cancelled::get, host);
            }
            finally {
                final Outcome result = outcome;
                UiThread.asyncExec(() -> {
                    if (result != null && !shell.isDisposed()) {
                        result.show(host);
                    }
                    if (!shell.isDisposed()) {
                        shell.dispose();
                    }
                });
            }
        });
    }

    private static void placeOver(@NotNull Shell shell, @Nullable Shell parent) {
        final Point size = shell.getSize();
        final Rectangle over = parent != null ? parent.getBounds() : shell.getDisplay().getPrimaryMonitor().getClientArea();
        shell.setLocation(over.x + Math.max(0, (over.width - size.x) / 2), over.y + Math.max(0, (over.height - size.y) / 3));
    }
}
