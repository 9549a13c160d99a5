/*
 * Changes view of the log panel that shows the diff of the file focused in a FilesLogView. The
 * constructor registers an optional row extension and a ChangeApplier. createControl attaches the
 * action state to the compare panel, and install wires up the panel and selection listeners.
 * Navigation moves through the selection model's file list, while the title, compare state and
 * menu all read the selection's anchor.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescS;
import com.miratra.q.core.prop.StringProp;

import java.util.List;
import java.util.Objects;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class LogChangesView extends ChangesViewBase {
    /**
     * Default text for a single-commit title; it is normalized before use.
     */
    private static final StringProp	defaultDescriptionProp	= new @QPropDescS(key = "log.changes.defaultDescription", needsRestart = false, desc = "This text is used as a default description for a single commit selection.", suggestions = "Before vs. After") LogChangesDefaultDescriptionOption();

    final NodeCacheHolder repository;
    private final UiContext context;
    final ComparePanelActions selectionState;
    final FilesLogView selectionModel;

    public LogChangesView(@NotNull NodeCacheHolder repository, @NotNull SourceOptions sourceOptions, LabelFactory labelFactory, @NotNull FilesLogView selectionModel,
                          @NotNull ViewSettings settings, @NotNull ActionSupport actionSupport, @NotNull TreeOptions treeOptions, @Nullable RowExtensionHandler rowHandler,
                          @NotNull UiContext context, @NotNull BackgroundExecutor config, @NotNull FormatOptions formatOptions, @NotNull DialogHost host) {
        super(sourceOptions, treeOptions, actionSupport);

        this.repository = repository;
        this.selectionModel = selectionModel;
        this.context = context;

        this.configure(settings, labelFactory);
        // The row extension is registered only when a handler is supplied.
        if (rowHandler != null) {
            this.register(new NodeCacheFilter(rowHandler, repository));
        }
        this.register(new ChangeApplier(this, settings, config, formatOptions));

        // Created here but attached to the compare panel only in createControl.
        this.selectionState = new SelectionActionState(this, host);
    }

    @Override
    @Nullable
    public FocusedFile selectRelative(int offset) {
        boolean isAfterMode = selectionModel.getAnchor() == Anchor.INDEX;
        boolean focusOnTable = selectionModel.isFocusedOnTable();
        // With nothing selected, the first file is selected whatever the offset, so both the next
        // and the previous navigator land on index 0.
        if (selectionModel.getSelectedFile(false) == null && selectionModel.getFileCount() > 0) {
            FileItem item = (FileItem) selectionModel.getFileList().get(0);
            selectionModel.selectFile(item);
            return FocusedFile.create(item, isAfterMode, focusOnTable);
        }

        FileItem item = findItemByOffset(offset);
        if (item != null) {
            selectionModel.selectFile(item);
            return FocusedFile.create(item, isAfterMode, focusOnTable);
        }
        return null;
    }

    protected String describeSelection(FocusedFile selection) {
        String file = selection.getDisplayName();
        Anchor anchor = selection.getAnchor();
        Anchor baseAnchor = selection.getBaseAnchor();

        String description = null;
        if (baseAnchor != null) {
            // The anchor-pair text is built for multi-commit selections and for working-tree or
            // index anchors. A single commit with a base uses the configured default text instead.
            // Without a base anchor, the description stays null.
            if (!selection.isSingleCommitSelection() || anchor == Anchor.WORKING_TREE || anchor == Anchor.INDEX) {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append(Anchor.toLabel(baseAnchor));
                stringBuilder.append(" vs. ");
                stringBuilder.append(Anchor.toLabel(anchor));
                DiffViewer viewer = this.getDiffViewer();
                // The diff viewer may append its own text after the anchor pair.
                if (viewer instanceof ChangesDiffViewer) 
                    ((ChangesDiffViewer) viewer).appendDescription(stringBuilder);
                description = stringBuilder.toString();
            } else {
                description = Strings.normalize(defaultDescriptionProp.get());
            }
        }

        return TitleStrings.buildTitle(selection.getPath().getName(), file, description);
    }

    @NotNull
    protected ChangesRow createRow(@NotNull FocusedFile selection) {
        return new LogChangesRow(selection, selection.getRepository(), this.context.getFormats().getDateFormat());
    }

    /**
     * Path, revision, anchor and base anchor must all match. The commit key is left to
     * isSameCommit, so the context listener can preserve the view when only the commit changes.
     */
    protected boolean isSameSelection(@NotNull FocusedFile first, @NotNull FocusedFile second) {
        return first.getPath().equals(second.getPath())
                && Objects.equals(first.getRevision(), second.getRevision())
                && Objects.equals(first.getAnchor(), second.getAnchor())
                && Objects.equals(first.getBaseAnchor(), second.getBaseAnchor());
    }

    @NotNull
    @Override
    public CompareState getCompareState() {
        ComparePanel panel = this.getComparePanel();
        SideSettings leftSettings = panel.getLeftSide().getSettings();

        CompareSide rightSide = panel.getRightSide();
        SideSettings rightSettings = rightSide.getSettings();

        boolean isAfterMode = (selectionModel.getAnchor() == Anchor.INDEX);
        // The last flag is true when the focused side is the right side.
        return new CompareState(leftSettings, rightSettings, isAfterMode, panel.getFocusedSide() == rightSide);
    }

    @NotNull
    @Override
    protected ComparePanelMenu createMenu() {
        return new LogChangesMenuItems(this);
    }

    @Override
    public Composite createControl(Composite parent, @Nullable ControlHost listener) {
        Composite composite = super.createControl(parent, listener);
        this.getComparePanel().attach(selectionState);
        return composite;
    }

    public void install(LogPanelContext panel, CaretPositionFormatter caretPositionFormatter, FilterListener filterListener) {
        this.registerChangeListener(panel);
        // On each context change, the view redisplays only when the focused file differs from the
        // displayed one, a node cache exists, and any focused file belongs to the cache's
        // repository.
        panel.addContextListener(() -> {
            FocusedFile focused = selectionModel.getFocusedFile();
            FocusedFile displayed = (FocusedFile) this.getDisplayedItem();
            if (focused == null && displayed == null) {
                return;
            } else if (focused != null && displayed != null && isSameCommit(focused, displayed)) {
                return;
            }

            NodeCache nodeCache = repository.getNodeCache();
            if (nodeCache == null) {
                return;
            }

            // This local shadows the repository field inside the lambda.
            RepositoryRoot repository = nodeCache.getRepository();
            if (focused != null && !Objects.equals(focused.getRepository(), repository)) {
                return;
            }

            // A focused file with the same path, revision and anchors keeps the viewer state
            // (PRESERVE). Anything else, including a change to no focused file, resets it.
            this.display(focused, focused != null && displayed != null && isSameSelection(focused, displayed) ? RefreshMode.PRESERVE : RefreshMode.RESET);
        });
        selectionModel.addSelectionListener(new SelectionChangeListener(this));
        this.getComparePanel().attach(caretPositionFormatter.createCaretListener());
        this.getComparePanel().attach(filterListener);
    }

    public Item createNextNavigator() {
        return new RelativeSelectionAction(this, 1);
    }

    public Item createPreviousNavigator() {
        return new RelativeSelectionAction(this, -1);
    }

    private boolean isSameCommit(@NotNull FocusedFile selection1, @NotNull FocusedFile selection2) {
        return this.isSameSelection(selection1, selection2) && Objects.equals(selection1.getCommitKey(), selection2.getCommitKey());
    }

    private void registerChangeListener(LogPanelContext panel) {
        ContextChangeListener listener = () -> this.getEditorState().setEditable(!panel.isReadOnly());
        panel.addContextListener(listener);
        // Called once directly, so the editable state is correct before the first context change.
        listener.contextChanged();
    }

    @Nullable
    private FileItem findItemByOffset(int offset) {
        List<FileItem> items = selectionModel.getFileList();
        int currentIndex = items.indexOf(selectionModel.getSelectedFile(false));
        // The selected file is expected to be in the list.
        Assertions.assertTrue(currentIndex >= 0);

        // Example: current index 2 with offset -1 gives 1. Offset 1 on the last item falls outside
        // 0..size-1 and yields null, so navigation does not wrap.
        int index = currentIndex + offset;
        if (RangeCheck.contains(0L, index, items.size() - 1)) return items.get(index);
        return null;
    }

    // Untyped overrides delegating to the typed variants above.
    @Override
    @NotNull
    protected ChangesRow createRow(@NotNull Object item) {
        return createRow((FocusedFile) item);
    }

    @Override
    protected String describeSelection(Object item) {
        return describeSelection((FocusedFile) item);
    }

    @Override
    protected boolean isSameSelection(@NotNull Object first, @NotNull Object second) {
        return isSameSelection((FocusedFile) first, (FocusedFile) second);
    }
}
