/*
 * Shows commit rows in a virtual SWT table whose items stay empty until SWT asks for them, when
 * fillItem fills them from the rows list. setRows replaces that list and, unless told otherwise,
 * keeps the selection and the top row by matching each row's ShaSource. The graph column has no
 * text; once setGraph has been called, the BaseGraphPanel paints it and also sets its minimum
 * width. Every selection change clears all items so that they are filled again, because the state
 * column depends on the selection. Selection, content and viewport listeners are called on the UI
 * thread after each change.
 */
package norterex;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The commits table of the Log window: an SWT table with the graph, state, message, author and
 * date columns, one row per CommitNode. The graph column is painted by a graph panel, which
 * highlights the commits of the refs selected in the branches list.
 */
public final class LogTableView {
   /**
    * Column indices; they must match the order of titles and widths in the constructor.
    */
   private static final int GRAPH = 0;
   private static final int STATE = 1;
   static final int MESSAGE = 2;
   private static final int AUTHOR = 3;
   private static final int DATE = 4;
   private final Table table;
   private final ViewCallback callback;
   private final ViewOptions options;
   private final DateFormat dateFormat;
   private final Font boldFont;
   private final List<ViewSelectionListener> selectionListeners = new ArrayList<>();
   private final List<ViewContentListener> contentListeners = new ArrayList<>();
   private final List<ViewportListener> viewportListeners = new ArrayList<>();
   /**
    * Holds CommitNode objects, cast on every use; item i of the table shows rows.get(i).
    */
   private List rows = Collections.emptyList();
   @Nullable
   private BaseGraphPanel graph;
   private boolean complete;
   /**
    * Read by fillItem; when false, only selected rows get their state text.
    */
   private boolean showAll;

   public LogTableView(@NotNull Composite parent, @NotNull ViewCallback callback, @NotNull ViewOptions options, @NotNull ActionContext context) {
      this.callback = callback;
      this.options = options;
      this.dateFormat = context.getDateFormat();
      // With SWT.VIRTUAL the table creates items without text and sends SetData when one is first
      // shown or after clearAll.
      this.table = new Table(parent, SWT.VIRTUAL | SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER);
      this.table.setHeaderVisible(true);
      final String[] titles = {"Graph", "State", "Message", "Author", "Date"};
      // The 140 for author and date is the same width that setCompact(false) sets again.
      final int[] widths = {80, 75, 360, 140, 140};
      for (int i = 0; i < titles.length; i++) {
         final TableColumn column = new TableColumn(this.table, SWT.LEFT);
         column.setText(titles[i]);
         column.setWidth(widths[i]);
      }

      // The bold font is derived from the table's own font and is an OS resource, so it is
      // disposed together with the table.
      final FontData[] data = this.table.getFont().getFontData();
      for (FontData fontData : data) {
         fontData.setStyle(SWT.BOLD);
      }
      this.boldFont = new Font(this.table.getDisplay(), data);
      this.table.addListener(SWT.Dispose, event -> this.boldFont.dispose());
      this.table.addListener(SWT.SetData, this::fillItem);
      // Removing the FOREGROUND flag keeps SWT from drawing text in the graph column, so that
      // PaintItem can draw the graph there.
      this.table.addListener(SWT.EraseItem, event -> {
         if (event.index == GRAPH) {
            event.detail &= ~SWT.FOREGROUND;
         }
      });
      this.table.addListener(SWT.PaintItem, event -> {
         if (event.index == GRAPH) {
            this.paintGraph(event);
         }
      });
      this.table.addListener(SWT.Selection, event -> this.fireSelectionChanged());
      // Double-click or Enter reaches the callback only when at least one row is selected.
      this.table.addListener(SWT.DefaultSelection, event -> {
         if (!this.getSelectedRows().isEmpty()) {
            this.callback.rowsActivated(this.getSelectedRows());
         }
      });
      this.table.getVerticalBar().addListener(SWT.Selection, event -> this.fireViewportChanged());
      this.table.addListener(SWT.Resize, event -> this.fireViewportChanged());
      // Wheel and key events arrive before the table has scrolled, so the viewport is measured
      // later, from asyncExec.
      this.table.addListener(SWT.MouseWheel, event -> this.table.getDisplay().asyncExec(this::fireViewportChanged));
      this.table.addListener(SWT.KeyDown, event -> this.table.getDisplay().asyncExec(this::fireViewportChanged));
   }

   @NotNull
   public Table getControl() {
      return this.table;
   }

   @NotNull
   public List getRows() {
      return this.rows;
   }

   /**
    * Shows the rows. Unless reset, the selected commits stay selected and the commit at the top
    * stays at the top; a saved state selects and scrolls as it was saved, an anchor keeps that
    * commit in view.
    */
   public void setRows(@NotNull List rows, boolean reset, @Nullable ViewState state, @Nullable ScrollAnchor anchor) {
      // An explicit state wins; otherwise reset restores nothing; otherwise the current state is
      // saved here, before this.rows is replaced, because saveState reads the old rows.
      final ViewState kept = state != null ? state : reset ? null : this.saveState();
      // A copy, so later changes to the caller's list cannot shift the indices of the table items.
      this.rows = new ArrayList(rows);
      // Drawing is switched off while rows are cleared and selected again; the finally block turns
      // it back on even if a cast fails.
      this.table.setRedraw(false);
      try {
         this.table.clearAll();
         this.table.setItemCount(this.rows.size());
         int graphWidth = 0;
         // The graph column only widens: from 80, a widest row of 120 makes it 120, and a later
         // widest row of 60 leaves it at 120.
         for (Object row : this.graph != null ? this.rows : Collections.emptyList()) {
            graphWidth = Math.max(graphWidth, this.graph.getWidth(((CommitNode) row).getRow()));
         }
         if (this.table.getColumn(GRAPH).getWidth() < graphWidth) {
            this.table.getColumn(GRAPH).setWidth(graphWidth);
         }

         if (kept != null) {
            final List<Integer> selected = new ArrayList<>();
            int top = -1;
            for (int i = 0; i < this.rows.size(); i++) {
               final ShaSource sha = ((CommitNode) this.rows.get(i)).getSha();
               if (kept.selected.contains(sha)) {
                  selected.add(i);
               }
               if (sha != null && sha.equals(kept.top)) {
                  top = i;
               }
            }

            // Commits that are no longer in the rows simply lose their selection; an empty array
            // clears the selection.
            this.table.setSelection(selected.stream().mapToInt(Integer::intValue).toArray());
            if (top >= 0) {
               this.table.setTopIndex(top);
            }
         }

         // Applied after the saved top row, so showItem scrolls further only if the anchored
         // commit would be out of view.
         if (anchor != null) {
            final int index = this.indexOf(anchor.commit);
            if (index >= 0) {
               this.table.showItem(this.table.getItem(index));
            }
         }
      } finally {
         this.table.setRedraw(true);
      }

      for (ViewContentListener listener : this.contentListeners) {
         listener.contentChanged();
      }
      // Fired even when the selection did not change; this also clears all items, so the state
      // column is filled again.
      this.fireSelectionChanged();
      this.table.getDisplay().asyncExec(this::fireViewportChanged);
   }

   public void setComplete(boolean complete) {
      this.complete = complete;
   }

   public boolean isComplete() {
      return this.complete;
   }

   /**
    * Whether the state column shows the state of all rows, not only of the selected ones.
    */
   public void setShowAll(boolean showAll) {
      this.showAll = showAll;
      // The state text is worked out only in fillItem, so the items must be cleared for the change
      // to show.
      this.refresh();
   }

   /**
    * Shows only the graph, state and message columns.
    */
   public void setCompact(boolean compact) {
      // Width 0 hides a column; leaving compact mode restores 140 and drops any width the user had
      // set.
      this.table.getColumn(AUTHOR).setWidth(compact ? 0 : 140);
      this.table.getColumn(DATE).setWidth(compact ? 0 : 140);
   }

   public void setGraph(@NotNull BaseGraphPanel graph) {
      this.graph = graph;
      graph.setDisplay(this.table.getDisplay());
      this.table.addListener(SWT.Dispose, event -> graph.dispose());
      this.refresh();
   }

   /**
    * Fills the rows again from their commits.
    */
   public void refresh() {
      // Guards against calls that arrive after the table was disposed.
      if (!this.table.isDisposed()) {
         this.table.clearAll();
      }
   }

   /**
    * Shows the rows again, with their graph worked out anew.
    */
   public void reload() {
      if (this.graph != null) {
         // The graph is worked out again before the items are cleared, so the repaint uses the new
         // graph.
         this.graph.refresh();
      }
      this.refresh();
   }

   /**
    * Selects the item (a filter choice) and shows the rows again.
    */
   public void applyFilter(@NotNull Item item) {
      item.select();
      this.reload();
   }

   /**
    * Selects the item (a style choice) and draws the rows again.
    */
   public void applyStyle(@NotNull Item item) {
      item.select();
      this.refresh();
   }

   @NotNull
   public List getSelectedRows() {
      final List selected = new ArrayList();
      for (int index : this.table.getSelectionIndices()) {
         if (index < this.rows.size()) {
            selected.add(this.rows.get(index));
         }
      }
      return selected;
   }

   /**
    * Selects these rows; unless forced, only when the selection differs.
    */
   public void selectRows(boolean force, @NotNull List rows) {
      // Compared as sets, so a different order or duplicates do not count as a change; force skips
      // the check.
      if (!force && new HashSet(rows).equals(new HashSet(this.getSelectedRows()))) {
         return;
      }

      final List<Integer> indices = new ArrayList<>();
      for (Object row : rows) {
         // Rows that are not shown are skipped; indexOf goes by equals.
         final int index = this.rows.indexOf(row);
         if (index >= 0) {
            indices.add(index);
         }
      }
      this.table.setSelection(indices.stream().mapToInt(Integer::intValue).toArray());
      this.fireSelectionChanged();
   }

   public void revealSelection() {
      this.table.showSelection();
   }

   @NotNull
   public ViewState saveState() {
      final Set<ShaSource> selected = new HashSet<>();
      for (Object row : this.getSelectedRows()) {
         selected.add(((CommitNode) row).getSha());
      }
      final int top = this.table.getTopIndex();
      // The top row's commit, or null when there are no rows.
      return new ViewState(selected, top >= 0 && top < this.rows.size() ? ((CommitNode) this.rows.get(top)).getSha() : null);
   }

   public void addSelectionListener(@NotNull ViewSelectionListener listener) {
      this.selectionListeners.add(listener);
   }

   public void addContentListener(@NotNull ViewContentListener listener) {
      this.contentListeners.add(listener);
   }

   public void addViewportListener(@NotNull ViewportListener listener) {
      this.viewportListeners.add(listener);
   }

   /**
    * Linear search by SHA; returns -1 when the commit is not among the rows.
    */
   private int indexOf(@NotNull ShaSource sha) {
      for (int i = 0; i < this.rows.size(); i++) {
         if (sha.equals(((CommitNode) this.rows.get(i)).getSha())) {
            return i;
         }
      }
      return -1;
   }

   private void fillItem(Event event) {
      final TableItem item = (TableItem) event.item;
      final int index = this.table.indexOf(item);
      // Items without a matching row are left empty.
      if (index < 0 || index >= this.rows.size()) {
         return;
      }

      final CommitNode row = (CommitNode) this.rows.get(index);
      // A null from the callback shows as an empty cell.
      final String state = this.showAll || this.table.isSelected(index) ? this.callback.getState(row) : null;
      item.setText(STATE, state != null ? state : "");
      item.setText(MESSAGE, String.valueOf(row.getSubject()));
      item.setText(AUTHOR, row.getAuthorName());
      item.setText(DATE, this.dateFormat.format(new Date(row.getTime())));
      // A null font makes the item use the table's font again.
      item.setFont(this.options.boldHead && row.isHead() ? this.boldFont : null);
   }

   private void paintGraph(Event event) {
      final int index = this.table.indexOf((TableItem) event.item);
      if (this.graph != null && index >= 0 && index < this.rows.size()) {
         // The selected flag is passed so that the graph of a selected row can be drawn
         // differently.
         this.graph.paint(event.gc, ((TableItem) event.item).getBounds(GRAPH), ((CommitNode) this.rows.get(index)).getRow(), this.table.isSelected(index));
      }
   }

   private void fireSelectionChanged() {
      // The items are cleared before the listeners run, because which rows show state text depends
      // on the selection.
      this.refresh();
      for (ViewSelectionListener listener : this.selectionListeners) {
         listener.selectionChanged();
      }
   }

   private void fireViewportChanged() {
      if (this.table.isDisposed()) {
         return;
      }

      // At least 1, so that the division cannot be by zero before any items are measured.
      final int itemHeight = Math.max(1, this.table.getItemHeight());
      // The +1 counts a partly shown row at the bottom. With a client height of 420, a header of
      // 20 and items of 20, this gives 400/20+1 = 21; from top 5 with 15 rows, listeners get (5,
      // 15).
      final int visible = (this.table.getClientArea().height - this.table.getHeaderHeight()) / itemHeight + 1;
      final int top = this.table.getTopIndex();
      for (ViewportListener listener : this.viewportListeners) {
         listener.viewportChanged(top, Math.min(this.rows.size(), top + visible));
      }
   }
}
