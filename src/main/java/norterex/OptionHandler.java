package norterex;

import org.eclipse.swt.SWT;

/**
 * Receives the answer of a {@link ConfirmDialog}: {@link #handleOption} gets the option chosen
 * ({@code SWT.OK} or {@code SWT.CANCEL}) and calls {@link #onOk()} or {@link #onCancel()}.
 */
public class OptionHandler {
    public void handleOption(int option) {
        if (option == SWT.OK) {
            onOk();
        } else {
            onCancel();
        }
    }

    protected void onOk() {
    }

    protected void onCancel() {
    }
}
