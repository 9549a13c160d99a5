/*
 * Keeps the toolbar entries a view is given and builds one checkable item that toggles the given
 * toolbar control. Performing the item flips its check state, then shows or hides the toolbar,
 * sets its GridData exclude flag so a hidden toolbar takes no space, and lays out the parent
 * again. The item starts checked.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * The toolbar entries a view was given, and the check item that shows or hides its toolbar.
 */
final class ToolbarBinder {
    private final List<ToolbarItem> entries = new ArrayList<>();
    private final Item view;

    ToolbarBinder(@NotNull Control toolbar) {
        view = new Item() {
            @Override
            protected void perform() {
                // The check state flips first so the next lines read the new state; the cast below
                // needs the toolbar's layout data to be a GridData.
                setChecked(!isChecked());
                toolbar.setVisible(isChecked());
                ((GridData) toolbar.getLayoutData()).exclude = !isChecked();
                toolbar.getParent().layout(true);
            }
        };
        view.setTitle("Toolbar");
        view.setStyle(ItemStyle.off);
        view.setChecked(true);
    }

    void add(@NotNull ToolbarItem entry) {
        entries.add(entry);
    }

    @NotNull
    Item getView() {
        return view;
    }
}
