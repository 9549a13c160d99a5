/*
 * Holds four apply items, each carrying a side and a single-or-all flag. refresh recomputes their
 * titles, tooltips and enablement from the attached panel's menu, viewer and editor state.
 * ComparePanel.attach calls setPanel; until then refresh does nothing, and the panel calls refresh
 * again each time its current hunk is set.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The compare panel's apply actions: named by the panel's menu, enabled while the view may change
 * files, a change is at hand and the shown anchor takes it on that side (the left side only in
 * the working tree); a failed apply is reported in a dialog.
 */
public abstract class ComparePanelActions {
    @NotNull
    private final DialogHost host;
    /**
     * Null until setPanel.
     */
    private ComparePanel panel;
    final Item applyLeft = new ApplyItem(true, false);
    final Item applyRight = new ApplyItem(false, false);
    final Item applyAllLeft = new ApplyItem(true, true);
    final Item applyAllRight = new ApplyItem(false, true);

    protected ComparePanelActions(@NotNull DialogHost host) {
        this.host = host;
    }

    protected abstract boolean isWorkingTreeShown();

    protected abstract boolean isIndexShown();

    protected abstract RepoPath getPath();

    void setPanel(@NotNull ComparePanel panel) {
        this.panel = panel;
        refresh();
    }

    @NotNull
    DialogHost getHost() {
        return host;
    }

    public void refresh() {
        if (panel == null) {
            return;
        }
        ComparePanelMenu menu = panel.getMenu();
        DiffViewer viewer = panel.getViewer();
        // editable requires a shown viewer, so hunk and any are false without one and the viewer
        // calls below are never reached on null.
        boolean editable = panel.isEditable() && viewer != null;
        boolean hunk = editable && viewer.getCurrentHunk() != null;
        boolean any = editable && !viewer.getHunks().isEmpty();
        boolean workingTree = isWorkingTreeShown();
        // Left-side applies need the working tree shown; right-side applies accept either the
        // working tree or the index.
        boolean right = workingTree || isIndexShown();
        update(applyLeft, menu.getApplyLeftText(), menu.getApplyLeftTooltip(), hunk && workingTree);
        update(applyRight, menu.getApplyRightText(), menu.getApplyRightTooltip(), hunk && right);
        update(applyAllLeft, menu.getApplyAllLeftText(), menu.getApplyAllLeftTooltip(), any && workingTree);
        // The apply-all items take the menu's texts even when those are null.
        update(applyAllRight, menu.getApplyAllRightText(), menu.getApplyAllRightTooltip(), any && right);
    }

    void showError(@NotNull String detail) {
        // The message names the subclass's path relative to its repository; detail carries the
        // failure text.
        MessageDialogs.showError("log.changes.applyFailed", "Apply Change", "The change could not be applied to " + getPath().getRelativePath() + ".", detail, false, host);
    }

    private static void update(@NotNull Item item, String text, String tooltip, boolean enabled) {
        item.setTitle(text);
        item.setDescription(tooltip);
        item.setEnabled(enabled);
    }

    private final class ApplyItem extends Item {
        private final boolean left;
        private final boolean all;

        ApplyItem(boolean left, boolean all) {
            this.left = left;
            this.all = all;
        }

        @Override
        protected void perform() {
            // Delegates to the panel, which does nothing while no viewer is shown.
            panel.apply(left, all);
        }
    }
}
