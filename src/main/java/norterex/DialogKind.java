package norterex;

import org.eclipse.swt.SWT;

/**
 * The kind of a message dialog, which decides its icon.
 */
public enum DialogKind {
    INFORMATION(SWT.ICON_INFORMATION),
    ERROR(SWT.ICON_ERROR),
    WARNING(SWT.ICON_WARNING);

    private final int icon;

    DialogKind(int icon) {
        this.icon = icon;
    }

    /**
     * @return the SWT system image id of the kind's icon
     */
    public int getIcon() {
        return icon;
    }
}
