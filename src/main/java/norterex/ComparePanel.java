/*
 * Shows a DiffViewer's two texts side by side in three grid columns: left side, right side and a
 * narrow stripe bar. Each CompareSide reports caret moves, focus and menu openings back here.
 * caretMoved finds the hunk under the caret, stores it in the viewer as current, selects its
 * stripe and refreshes the attached ComparePanelActions, which read the panel back to set
 * enablement. show replaces the content and then runs that caret path again, so listeners and
 * actions follow the new hunks.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.jgit.diff.Edit;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The two sides of a comparison next to each other, scrolled together, their changed lines marked,
 * with a stripe per change in the overview ruler; the caret picks the current change.
 */
public final class ComparePanel {
    /**
     * Line backgrounds passed to CompareSide.show: REMOVED for the left side's changed lines,
     * ADDED for the right side's.
     */
    private static final Color REMOVED = new Color(255, 220, 220);
    private static final Color ADDED = new Color(215, 245, 215);
    /**
     * Stripe gradient ends are indexed by the ordinal of a hunk's Edit.Type, so the entry order
     * follows that enum's declaration order.
     */
    private static final Color[] STRIPE_START = {new Color(120, 200, 120), new Color(230, 120, 120), new Color(130, 160, 230)};
    private static final Color[] STRIPE_END = {new Color(60, 150, 60), new Color(190, 60, 60), new Color(70, 100, 190)};

    @NotNull
    private final ChangesViewBase owner;
    @NotNull
    private final ComparePanelMenu menu;
    @Nullable
    private final ControlHost host;
    @NotNull
    private final Composite control;
    @NotNull
    private final CompareSide left;
    @NotNull
    private final CompareSide right;
    @NotNull
    private final ChangeStripeBar stripes;
    private final List<CaretListener> caretListeners = new ArrayList<>();
    /**
     * Given the hunk count after each show; this is zero when no viewer is shown.
     */
    private final List<FilterListener> filterListeners = new ArrayList<>();
    @Nullable
    private ComparePanelActions actions;
    @Nullable
    private DiffViewer viewer;
    /**
     * The side that last gained focus; its caret line is what show keeps when preserve is set.
     */
    @NotNull
    private CompareSide focusedSide;

    ComparePanel(@NotNull Composite parent, @NotNull ChangesViewBase owner, @NotNull ComparePanelMenu menu, @Nullable ControlHost host) {
        this.owner = owner;
        this.menu = menu;
        this.host = host;
        control = new Composite(parent, SWT.NONE);
        // The columns fill in creation order: left side, right side, stripe bar.
        GridLayout layout = new GridLayout(3, false);
        layout.marginWidth = layout.marginHeight = 0;
        control.setLayout(layout);
        left = new CompareSide(this, control, true);
        right = new CompareSide(this, control, false);
        stripes = new ChangeStripeBar(control);
        stripes.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true));
        ((GridData) stripes.getLayoutData()).widthHint = 12;
        stripes.addStripeClickListener(item -> selectHunk((Edit) item));
        // Scrolling either side sets the other to the same top line index, so the sides line up by
        // line number, not by hunk.
        left.text.getVerticalBar().addListener(SWT.Selection, event -> right.text.setTopIndex(left.text.getTopIndex()));
        right.text.getVerticalBar().addListener(SWT.Selection, event -> left.text.setTopIndex(right.text.getTopIndex()));
        focusedSide = left;
    }

    @NotNull
    public Composite getControl() {
        return control;
    }

    @NotNull
    public CompareSide getLeftSide() {
        return left;
    }

    @NotNull
    public CompareSide getRightSide() {
        return right;
    }

    @NotNull
    public CompareSide getFocusedSide() {
        return focusedSide;
    }

    public void attach(@NotNull ComparePanelActions actions) {
        this.actions = actions;
        actions.setPanel(this);
    }

    public void attach(@NotNull CaretListener listener) {
        caretListeners.add(listener);
    }

    public void attach(@NotNull FilterListener listener) {
        filterListeners.add(listener);
    }

    @Nullable
    ComparePanelActions getActions() {
        return actions;
    }

    @NotNull
    ComparePanelMenu getMenu() {
        return menu;
    }

    @Nullable
    DiffViewer getViewer() {
        return viewer;
    }

    boolean isEditable() {
        return owner.getEditorState().isEditable();
    }

    /**
     * Shows the comparison, or empty sides for null; preserve keeps the scroll position and caret
     * line.
     */
    void show(@Nullable DiffViewer viewer, boolean preserve) {
        // Read before setText replaces the texts; the top comes from the right side and is later
        // applied to both sides.
        int top = right.text.getTopIndex();
        int line = focusedSide.getLine();
        this.viewer = viewer;
        // A null viewer gives empty texts and no hunks, so the stripes clear and filter listeners
        // get 0.
        List<Edit> hunks = viewer != null ? viewer.getHunks() : Collections.emptyList();
        left.show(viewer != null ? viewer.getLeftText() : "", hunks, REMOVED);
        right.show(viewer != null ? viewer.getRightText() : "", hunks, ADDED);
        // Stripe rows are right-side line numbers.
        stripes.setStripes(right.text.getLineCount(), hunks, new StripeColorProvider() {
            @Override
            public int getStartRow(Object item) {
                return ((Edit) item).getBeginB();
            }

            @Override
            public int getEndRow(Object item) {
                // A hunk with an empty right range still gets a one-row stripe: beginB 5 and endB
                // 5 give rows 5..5, while beginB 5 and endB 8 give rows 5..7.
                return Math.max(((Edit) item).getBeginB(), ((Edit) item).getEndB() - 1);
            }

            @Override
            public Color getStartColor(@NotNull Object item) {
                return STRIPE_START[((Edit) item).getType().ordinal()];
            }

            @Override
            public Color getEndColor(@NotNull Object item) {
                return STRIPE_END[((Edit) item).getType().ordinal()];
            }
        });
        if (preserve) {
            // Reveal runs first because it moves the caret and scrolls; the saved top index then
            // overrides its scrolling.
            focusedSide.reveal(line);
            left.text.setTopIndex(top);
            right.text.setTopIndex(top);
        }
        // Recomputes the current hunk against the new hunks from where the caret now is.
        caretMoved(focusedSide, focusedSide.text.getCaretOffset());
        for (FilterListener listener : filterListeners) {
            listener.changesShown(hunks.size());
        }
    }

    /**
     * Makes the change current and shows it on both sides.
     */
    void selectHunk(@NotNull Edit hunk) {
        // Each side is revealed at the hunk's start in its own numbering, A on the left and B on
        // the right.
        left.reveal(hunk.getBeginA());
        right.reveal(hunk.getBeginB());
        setCurrentHunk(hunk);
    }

    void apply(boolean leftSide, boolean all) {
        if (viewer == null) {
            return;
        }
        // A single apply takes the viewer's current hunk; ComparePanelActions enables those items
        // only while one is set.
        List<Edit> hunks = all ? viewer.getHunks() : Collections.singletonList(viewer.getCurrentHunk());
        owner.apply(leftSide, new ApplyOptions(hunks));
    }

    void caretMoved(@NotNull CompareSide side, int offset) {
        int line = side.text.getLineAtOffset(offset);
        Edit current = null;
        if (viewer != null) {
            for (Edit hunk : viewer.getHunks()) {
                int start = side.left ? hunk.getBeginA() : hunk.getBeginB();
                int end = side.left ? hunk.getEndA() : hunk.getEndB();
                if (line >= start && (line < end || line == start)) current = hunk;
            }
        }
        setCurrentHunk(current);
        for (CaretListener listener : caretListeners) {
            // The column is the offset minus the line's start offset: offset 107 on a line
            // starting at 100 gives column 7.
            listener.caretMoved(line, offset - side.text.getOffsetAtLine(line), offset);
        }
    }

    void focusGained(@NotNull CompareSide side) {
        focusedSide = side;
        if (host != null) host.focusGained(side.text);
    }

    void fillMenu(@NotNull CompareSide side, @NotNull Menu swtMenu) {
        // Items are rebuilt on each opening, so their titles and enablement are current.
        for (MenuItem item : swtMenu.getItems()) {
            item.dispose();
        }
        // Dialogs go to the actions' host, or to a new DialogHost on this panel's shell when no
        // actions are attached.
        PopupMenuBuilder target = new PopupMenuBuilder(swtMenu, actions != null ? actions.getHost() : new DialogHost(control.getShell()));
        if (side.left) {
            menu.fillLeftMenu(this, side.getLine(), null, swtMenu, target);
        } else {
            menu.fillRightMenu(this, side.getLine(), null, swtMenu, target);
        }
    }

    void refreshActions() {
        if (actions != null) actions.refresh();
    }

    private void setCurrentHunk(@Nullable Edit hunk) {
        if (viewer != null) viewer.setCurrentHunk(hunk);
        if (hunk != null) {
            // The stripe selection uses right-side rows; a null hunk leaves the previous selection
            // in place.
            stripes.setSelectedRange(hunk.getBeginB(), hunk.getEndB() - 1);
        }
        refreshActions();
    }
}
