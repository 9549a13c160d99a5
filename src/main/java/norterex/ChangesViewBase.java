package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A view comparing the two sides of the item it displays: a title line over a compare panel. The
 * registered applier takes changes from one side into the working tree or the index.
 */
abstract class ChangesViewBase {
    private final List<RowExtension> extensions = new ArrayList<>();
    private final List<Runnable> applyListeners = new ArrayList<>();
    private final EditorState editorState = new EditorState(() -> {
        if (this.comparePanel != null) this.comparePanel.refreshActions();
    });
    @Nullable
    private ChangeApplierBase applier;
    private ComparePanel comparePanel;
    private Label titleLabel;
    @Nullable
    private Object displayedItem;
    @Nullable
    private ChangesDiffViewer diffViewer;

    protected ChangesViewBase(@NotNull SourceOptions sourceOptions, @NotNull TreeOptions treeOptions, @NotNull ActionSupport actionSupport) {
    }

    protected void configure(@NotNull ViewSettings settings, @Nullable LabelFactory labelFactory) {
    }

    protected void register(@NotNull RowExtension extension) {
        extensions.add(extension);
    }

    protected void register(@NotNull ChangeApplierBase applier) {
        this.applier = applier;
    }

    /**
     * Selects the item offset steps away in the list the view follows; null at either end.
     */
    @Nullable
    public abstract Object selectRelative(int offset);

    protected abstract String describeSelection(Object item);

    @NotNull
    protected abstract ChangesRow createRow(@NotNull Object item);

    protected abstract boolean isSameSelection(@NotNull Object first, @NotNull Object second);

    @NotNull
    public abstract CompareState getCompareState();

    @NotNull
    protected abstract ComparePanelMenu createMenu();

    public Composite createControl(Composite parent, @Nullable ControlHost listener) {
        Composite composite = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout(1, false);
        layout.marginWidth = layout.marginHeight = 0;
        composite.setLayout(layout);
        titleLabel = new Label(composite, SWT.NONE);
        titleLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        comparePanel = new ComparePanel(composite, this, createMenu(), listener);
        comparePanel.getControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        return composite;
    }

    @NotNull
    public ComparePanel getComparePanel() {
        return comparePanel;
    }

    @Nullable
    public DiffViewer getDiffViewer() {
        return diffViewer;
    }

    @Nullable
    public Object getDisplayedItem() {
        return displayedItem;
    }

    @NotNull
    public EditorState getEditorState() {
        return editorState;
    }

    /**
     * The title line: describeSelection of the displayed item, and why its content is missing.
     */
    @NotNull
    public String getTitle() {
        return titleLabel.getText();
    }

    /**
     * Loads and shows the item's two sides (nothing for null); PRESERVE keeps the scroll position.
     */
    public void display(@Nullable Object item, @NotNull RefreshMode mode) {
        displayedItem = item;
        diffViewer = null;
        String problem = null;
        if (item != null) {
            ChangesRow row = createRow(item);
            try (GitRepository repository = GitRepository.open(row.getRepository())) {
                ComparisonContent content = row.loadContent(repository);
                diffViewer = new ChangesDiffViewer(row, read(content.getBase(), true), read(content.getAnchor(), false));
                problem = content.isSizeLimitExceeded() ? "The file is too large to compare." : null;
            } catch (IOException | UncheckedIOException | StreamException ex) {
                problem = ex.getMessage();
            }
        }
        String title = item != null ? describeSelection(item) : "";
        titleLabel.setText(problem != null ? title + " - " + problem : title);
        titleLabel.requestLayout();
        comparePanel.show(diffViewer, mode == RefreshMode.PRESERVE);
    }

    /**
     * Shows the displayed item anew, where it was scrolled to.
     */
    public void refresh() {
        display(displayedItem, RefreshMode.PRESERVE);
    }

    /**
     * Runs after each apply or stage, before the view shows the new content.
     */
    public void addApplyListener(@NotNull Runnable listener) {
        applyListeners.add(listener);
    }

    /**
     * Completes a side menu the apply actions went into: its items get access keys.
     */
    void contributeTo(@NotNull PopupMenuBuilder target) {
        target.finish();
    }

    void apply(boolean left, @NotNull ApplyOptions options) {
        if (applier == null || diffViewer == null) {
            return;
        }
        if (left) {
            applier.applyBefore(diffViewer, options);
        } else {
            applier.applyAfter(diffViewer, options);
        }
    }

    /**
     * Called on the UI thread once an apply finished; the error is null on success.
     */
    void applied(@Nullable String error) {
        if (error != null && comparePanel.getActions() != null) {
            comparePanel.getActions().showError(error);
        }
        for (Runnable listener : applyListeners) {
            listener.run();
        }
        refresh();
    }

    @Nullable
    private static DocumentContent read(@Nullable StreamSource source, boolean left) throws IOException {
        if (source == null) {
            return null;
        }
        try (InputStream stream = source.createStream()) {
            return new DocumentContent(new String(stream.readAllBytes(), StandardCharsets.UTF_8), left);
        }
    }
}
