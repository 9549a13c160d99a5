package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A modal question dialog: an icon, the question in bold, an optional description, an OK button
 * and optionally a cancel button. {@link #show} returns at once; the answer goes to an
 * {@link OptionHandler} (closing the dialog otherwise counts as cancel).
 */
public final class ConfirmDialog implements DialogPage {
    @NotNull
    private final DialogKind kind;
    @NotNull
    private final String id;
    @NotNull
    private final String title;
    @NotNull
    private final String question;
    @Nullable
    private final String description;
    @NotNull
    private final String okText;
    @NotNull
    private final String cancelText;
    private final boolean cancel;
    @NotNull
    private final DialogHost host;

    /**
     * @param id     identifies the dialog (its translation key)
     * @param cancel whether the dialog has a "Cancel" button
     */
    public ConfirmDialog(@NotNull String id, @NotNull String title, @NotNull String question, @Nullable String description,
                         @NotNull String okText, boolean cancel, @NotNull DialogHost host) {
        this(DialogKind.WARNING, id, title, question, description, okText, "Cancel", cancel, host);
    }

    /**
     * @param cancel whether the dialog has the cancel button labelled cancelText
     */
    public ConfirmDialog(@NotNull DialogKind kind, @NotNull String id, @NotNull String title, @NotNull String question,
                         @Nullable String description, @NotNull String okText, @NotNull String cancelText, boolean cancel,
                         @NotNull DialogHost host) {
        this.kind = kind;
        this.id = id;
        this.title = title;
        this.question = question;
        this.description = description;
        this.okText = okText;
        this.cancelText = cancelText;
        this.cancel = cancel;
        this.host = host;
    }

    /**
     * Opens the dialog over the host's shell and returns; the handler gets SWT.OK or SWT.CANCEL
     * once the dialog is answered or closed.
     */
    public void show(@NotNull OptionHandler handler) {
        UiThread.checkThread();
        final Shell parent = host.getShell();
        final int style = SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL;
        final Shell shell = parent != null ? new Shell(parent, style) : new Shell(Display.getCurrent(), style);
        shell.setData("norterex.wndKey", ElementKind.dialog.getAbbreviation() + Strings.toKey(id));
        shell.setText(Internationalization.translate2(title, ElementKind.dialogTitle, shell));
        final int scale = DpiScale.getScaleFactor(shell);
        final int textWidth = 400 * scale;

        final GridLayout layout = new GridLayout(2, false);
        layout.marginWidth = layout.marginHeight = 3 * Theme.get().getSpacing() * scale;
        layout.horizontalSpacing = layout.verticalSpacing = 2 * Theme.get().getSpacing() * scale;
        shell.setLayout(layout);

        final Label icon = new Label(shell, SWT.NONE);
        icon.setImage(shell.getDisplay().getSystemImage(kind.getIcon()));
        icon.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false, 1, description != null ? 2 : 1));

        final Label questionLabel = new Label(shell, SWT.WRAP);
        questionLabel.setFont(UiThread.getInstance().getTitleFont());
        questionLabel.setText(Internationalization.translate2(question, ElementKind.dialogHeadline, shell));
        questionLabel.setLayoutData(wrapData(questionLabel, textWidth));

        if (description != null) {
            final Label descriptionLabel = new Label(shell, SWT.WRAP);
            descriptionLabel.setText(Internationalization.translate2(description, ElementKind.dialogFutherInformation, shell));
            descriptionLabel.setLayoutData(wrapData(descriptionLabel, textWidth));
        }

        final Composite buttons = new Composite(shell, SWT.NONE);
        final GridLayout buttonLayout = new GridLayout(cancel ? 2 : 1, true);
        buttonLayout.marginWidth = buttonLayout.marginHeight = 0;
        buttons.setLayout(buttonLayout);
        buttons.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false, 2, 1));

        // Every way of closing ends in the dispose listener, so the handler answers once; it runs
        // after the disposal has finished, as it may close the parent window.
        final int[] option = {SWT.CANCEL};
        final Button ok = createButton(buttons, okText, shell);
        ok.addListener(SWT.Selection, event -> {
            option[0] = SWT.OK;
            shell.dispose();
        });
        if (cancel) {
            final Button cancelButton = createButton(buttons, cancelText, shell);
            cancelButton.addListener(SWT.Selection, event -> shell.dispose());
        }
        shell.setDefaultButton(ok);
        shell.addListener(SWT.Dispose, event -> UiThread.asyncExec(() -> handler.handleOption(option[0])));

        shell.pack();
        placeOver(shell, parent);
        shell.open();
        // Opening runs the event loop until the window shows, so the dialog may be closed already.
        if (shell.isDisposed()) {
            return;
        }
        // Before the first dialog of a run is shown, GTK measures its parts too narrow: measured
        // again once shown, every dialog gets the size of its texts.
        shell.pack();
        placeOver(shell, parent);
    }

    @NotNull
    private static GridData wrapData(@NotNull Label label, int maxWidth) {
        final GridData data = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
        data.widthHint = Math.min(maxWidth, label.computeSize(SWT.DEFAULT, SWT.DEFAULT).x);
        return data;
    }

    @NotNull
    private static Button createButton(@NotNull Composite parent, @NotNull String text, @NotNull Shell shell) {
        final Button button = new Button(parent, SWT.PUSH);
        // An '&' in the texts is meant literally, not as a mnemonic marker.
        button.setText(Internationalization.translate2(text, ElementKind.button, shell).replace("&", "&&"));
        final GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
        data.widthHint = Math.max(80 * DpiScale.getScaleFactor(button), button.computeSize(SWT.DEFAULT, SWT.DEFAULT).x);
        button.setLayoutData(data);
        return button;
    }

    /**
     * Centers the dialog over its parent (or the primary monitor), inside the monitor's area.
     */
    private static void placeOver(@NotNull Shell shell, @Nullable Shell parent) {
        final Point size = shell.getSize();
        final Rectangle area = DpiScale.monitorArea(parent != null ? parent.getMonitor() : shell.getDisplay().getPrimaryMonitor());
        final Rectangle over = parent != null ? parent.getBounds() : area;
        int x = over.x + (over.width - size.x) / 2;
        int y = over.y + (over.height - size.y) / 3;
        x = Math.max(area.x, Math.min(x, area.x + area.width - size.x));
        y = Math.max(area.y, Math.min(y, area.y + area.height - size.y));
        shell.setLocation(x, y);
    }
}
