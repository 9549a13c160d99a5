/*
 * Builds the compare sides' popup menus from the panel's attached actions and supplies the texts
 * that ComparePanelActions.refresh sets on them. Single-change items are added whenever actions
 * are attached. Apply-all items are added only when a subclass returns a non-null text, which this
 * class never does.
 */
package norterex;

import org.eclipse.swt.widgets.Menu;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Fills the compare panel's side menus with the apply actions and names them; subclasses name
 * them after what the sides show. An apply-all text of null leaves that action out.
 */
public class ComparePanelMenu {
    /**
     * Adds nothing when the panel has no actions attached.
     */
    public void fillLeftMenu(@NotNull ComparePanel table, int rowIndex, @Nullable Integer columnIndex, @NotNull Menu menu, @NotNull PopupMenuBuilder transferTarget) {
        ComparePanelActions actions = table.getActions();
        if (actions != null) {
            MenuBuilder.addItem(actions.applyLeft, menu);
            // Whether the apply-all item appears depends on the text getter alone, not on the
            // tooltip.
            if (getApplyAllLeftText() != null) MenuBuilder.addItem(actions.applyAllLeft, menu);
        }
    }

    public void fillRightMenu(@NotNull ComparePanel table, int rowIndex, @Nullable Integer columnIndex, @NotNull Menu menu, @NotNull PopupMenuBuilder transferTarget) {
        ComparePanelActions actions = table.getActions();
        if (actions != null) {
            MenuBuilder.addItem(actions.applyRight, menu);
            if (getApplyAllRightText() != null) MenuBuilder.addItem(actions.applyAllRight, menu);
        }
    }

    public String getApplyLeftText() {
        return "Apply Left Change";
    }

    public String getApplyLeftTooltip() {
        return "Applies the selected change of the left side";
    }

    public String getApplyRightText() {
        return "Apply Right Change";
    }

    public String getApplyRightTooltip() {
        return "Applies the selected change of the right side";
    }

    /**
     * Returning null here keeps apply-all out of both menus; a subclass returns a text to show it.
     */
    @Nullable
    public String getApplyAllLeftText() {
        return null;
    }

    @Nullable
    public String getApplyAllLeftTooltip() {
        return null;
    }

    @Nullable
    public String getApplyAllRightText() {
        return null;
    }

    @Nullable
    public String getApplyAllRightTooltip() {
        return null;
    }
}
