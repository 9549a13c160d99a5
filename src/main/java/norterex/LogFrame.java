package norterex;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The log window: a main window of its own for the repositories opened in it, which the log
 * panels show.
 */
public final class LogFrame extends ToolWindow implements MainFrame {
	private final Set<RepositoryEntry> repositories = new LinkedHashSet<>();
	private Table table;

	public LogFrame(@NotNull GitContext context) {
		super(context.getManager(), "log");
		setTitle("Log");
	}

	@NotNull
	@Override
	protected Control createContent(@NotNull Composite parent) {
		table = new Table(parent, SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER);
		refresh();
		return table;
	}

	@Nullable
	@Override
	protected Control createFooter(@NotNull Shell shell) {
		return null;
	}

	@Override
	public boolean isLocal() {
		return true;
	}

	@NotNull
	@Override
	public FrameTab getTab() {
		return FrameTab.log;
	}

	@NotNull
	@Override
	public Collection<RepositoryEntry> getRepositories() {
		return Collections.unmodifiableSet(repositories);
	}

	@Override
	public void addRepositories(@NotNull Set<RepositoryEntry> added, boolean allowNonEmptyEditors) {
		repositories.addAll(added);
		if (table != null && !table.isDisposed()) {
			refresh();
			for (TableItem item : table.getItems()) {
				if (added.contains(item.getData())) {
					table.select(table.indexOf(item));
				}
			}
		}
		final StringBuilder title = new StringBuilder();
		for (RepositoryEntry repository : repositories) {
			title.append(title.length() == 0 ? "" : ", ").append(repository.getName());
		}
		setTitle(title.length() == 0 ? "Log" : title + " - Log");
	}

	@Override
	public boolean isBusy() {
		return false;
	}

	private void refresh() {
		table.removeAll();
		for (RepositoryEntry repository : repositories) {
			final TableItem item = new TableItem(table, SWT.NONE);
			item.setText(repository.getName() + "  (" + repository.getDirectory() + ")");
			item.setData(repository);
		}
	}
}
