/*
 * Lists each local branch with its ahead/behind counts and keeps the user's selection across
 * refreshes. show rebuilds the table from a ref snapshot: it takes the local branches sorted by
 * name and reads each one's divergence from the commit net's graph. Each row also stores the
 * branch's commit as its data. getHighlighted later returns that data for the selected rows, so
 * the graph highlights whatever show last attached.
 */
package norterex;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.jetbrains.annotations.NotNull;

/**
 * The branches list of the Log window: each local branch with its commits ahead/behind its
 * upstream ("2/1"), from the repository's commit net. The selected branches are the refs the
 * commits graph highlights.
 */
final class BranchesList implements RefSource {
   private final Table table;

   BranchesList(@NotNull Composite parent) {
      this.table = new Table(parent, SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER);
      this.table.setHeaderVisible(true);
      final TableColumn name = new TableColumn(this.table, SWT.LEFT);
      name.setText("Branch");
      name.setWidth(140);
      final TableColumn divergence = new TableColumn(this.table, SWT.RIGHT);
      divergence.setText("Ahead/Behind");
      divergence.setWidth(90);
   }

   @NotNull
   Table getControl() {
      return this.table;
   }

   /**
    * Lists the local branches of the refs; those selected before stay selected.
    */
   void show(@NotNull RefSnapshot refs, @NotNull CommitNet net) {
      // The selection is remembered by branch name (column 0) because removeAll below discards the
      // old items. A branch that was renamed or removed drops out of the selection.
      final Set<String> selected = new HashSet<>();
      for (TableItem item : this.table.getSelection()) {
         selected.add(item.getText(0));
      }

      final List<Ref> branches = new ArrayList<>();
      for (Ref ref : refs.getBranches()) {
         if (ref.isLocalBranch()) {
            branches.add(ref);
         }
      }
      branches.sort(Comparator.comparing(Ref::getName));
      this.table.removeAll();
      for (Ref branch : branches) {
         // The graph's entry for the branch is cast to BranchDivergence. A null entry leaves the
         // second column empty; 2 commits ahead and 1 behind shows as "2/1".
         final BranchDivergence divergence = (BranchDivergence) net.execute(graph -> graph.getRefEntry(branch));
         final TableItem item = new TableItem(this.table, SWT.NONE);
         item.setText(new String[] {branch.getName(), divergence != null ? divergence.getAheadCount() + "/" + divergence.getBehindCount() : ""});
         // getHighlighted skips any row whose data is null, so such a row can be selected without
         // being highlighted.
         item.setData(refs.getCommit(branch));
         if (selected.contains(branch.getName())) {
            // select takes an index and, under SWT.MULTI, adds to the selection, so every
            // remembered name is selected again.
            this.table.select(this.table.indexOf(item));
         }
      }
   }

   @NotNull
   @Override
   public List<ShaSource> getHighlighted() {
      final List<ShaSource> highlighted = new ArrayList<>();
      for (TableItem item : this.table.getSelection()) {
         if (item.getData() != null) {
            highlighted.add((ShaSource) item.getData());
         }
      }
      return highlighted;
   }
}
