/*
 * Creates the Files view's filter field; instances hold no state and come from create, as the
 * constructor is private.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;

/**
 * Makes the Files view's widgets beside its tree and table.
 */
final class WidgetFactory {
    private WidgetFactory() {
    }

    static WidgetFactory create() {
        return new WidgetFactory();
    }

    @NotNull
    Text createFilterField(@NotNull Composite parent) {
        // The hint set below shows only while the field is empty.
        final Text text = new Text(parent, SWT.SEARCH | SWT.ICON_CANCEL | SWT.ICON_SEARCH);
        text.setMessage("Filter files");
        return text;
    }
}
