/*
 * Context menu for the log changes compare panel, whose apply labels and tooltips follow the
 * anchor of the owner's file selection. A working-tree anchor switches every apply label to the
 * working-tree wording. An index anchor switches only the single-hunk labels, and any other anchor
 * keeps the superclass text. Both side menus append the owner's own contributions after the base
 * entries.
 */
package norterex;

import org.eclipse.swt.widgets.Menu;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class LogChangesMenuItems extends ComparePanelMenu {
    final LogChangesView owner;

    LogChangesMenuItems(LogChangesView owner) {
        this.owner = owner;
    }

    @Override
    public void fillLeftMenu(@NotNull ComparePanel table, int rowIndex, @Nullable Integer columnIndex, @NotNull Menu menu, @NotNull PopupMenuBuilder transferTarget) {
        super.fillLeftMenu(table, rowIndex, columnIndex, menu, transferTarget);
        // Runs after the base fill, so the owner's entries follow the standard ones.
        owner.contributeTo(transferTarget);
    }

    @Override
    public void fillRightMenu(@NotNull ComparePanel table, int rowIndex, @Nullable Integer columnIndex, @NotNull Menu menu, @NotNull PopupMenuBuilder transferTarget) {
        super.fillRightMenu(table, rowIndex, columnIndex, menu, transferTarget);
        owner.contributeTo(transferTarget);
    }

    @Override
    public String getApplyLeftText() {
        if (this.isBeforeMode()) return MenuStrings.workingTreeLeftText();

        if (this.isAfterMode()) return MenuStrings.indexLeftText();

        return super.getApplyLeftText();
    }

    @Override
    public String getApplyLeftTooltip() {
        if (this.isBeforeMode()) return MenuStrings.workingTreeLeftTooltip();

        if (this.isAfterMode()) return MenuStrings.indexLeftTooltip();

        return super.getApplyLeftTooltip();
    }

    @Override
    public String getApplyRightText() {
        if (this.isBeforeMode()) return MenuStrings.workingTreeRightText();

        if (this.isAfterMode()) return MenuStrings.indexRightText();

        return super.getApplyRightText();
    }

    @Override
    public String getApplyRightTooltip() {
        if (this.isBeforeMode()) return MenuStrings.workingTreeRightTooltip();

        if (this.isAfterMode()) return MenuStrings.indexRightTooltip();

        return super.getApplyRightTooltip();
    }

    @Override
    @Nullable
    public String getApplyAllLeftText() {
        // The apply-all labels have no index variant. An index anchor falls through to the
        // superclass, which may return null.
        if (this.isBeforeMode()) return MenuStrings.workingTreeAllLeftText();

        return super.getApplyAllLeftText();
    }

    @Override
    @Nullable
    public String getApplyAllLeftTooltip() {
        if (this.isBeforeMode()) return MenuStrings.workingTreeAllLeftTooltip();

        return super.getApplyAllLeftTooltip();
    }

    @Override
    @Nullable
    public String getApplyAllRightText() {
        if (this.isBeforeMode()) return MenuStrings.workingTreeAllRightText();

        return super.getApplyAllRightText();
    }

    @Override
    @Nullable
    public String getApplyAllRightTooltip() {
        if (this.isBeforeMode()) return MenuStrings.workingTreeAllRightTooltip();

        return super.getApplyAllRightTooltip();
    }

    private boolean isBeforeMode() {
        // Reads the live selection model rather than the displayed item, so the labels follow the
        // current focus.
        return owner.selectionModel.getAnchor() == Anchor.WORKING_TREE;
    }

    private boolean isAfterMode() {
        return owner.selectionModel.getAnchor() == Anchor.INDEX;
    }
}
