package norterex;

import java.util.Date;

import com.miratra.common.gui.theme.ThemeStyles;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ScrollBar;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class LinkedTextPanel implements LinkHandler {
	/**
	 * Read once in the static block. When true, margins, spacing and painted section borders all
	 * drop to nothing.
	 */
	private final static boolean compactDetails;
	private final static int horizontalSpacing;
	private final static int verticalSpacing;

	private final SelectionSink selectionSink;
	private final BackgroundExecutor context;
	private final TaskRunner taskRunner;
	private final ActionContext dateFormats;
	protected final DialogHost host;

	/**
	 * Created by createControl. scheduleRefresh and updateScrollSize dereference the scroller, so
	 * they must not run before it.
	 */
	Composite panel;
	private ScrolledComposite scroller;
	/**
	 * Assigned in createHeader and passed on by select, so it is still null if select runs before
	 * createControl.
	 */
	private LabelUpdate labelUpdater;

	private Color lightGray;
	StyledText topText;
	StyledText bottomText;
	LinkHitTest pendingState;
	LinkHitTest secondaryState;
	private Color darkGray;

	Object selectedItem;
	String selectedLabel;

	protected LinkedTextPanel(@NotNull SelectionSink selectionSink, @NotNull BackgroundExecutor context, @NotNull ActionContext dateFormats, @NotNull DialogHost host) {
		this.selectionSink = selectionSink;
		this.context = context;
		this.taskRunner = new TaskRunner(context);
		this.dateFormats = dateFormats;
		this.host = host;
	}

	@Override
	public void onLinkClicked(@NotNull String href, Object detail) {
		String mailLink = parseMailLink(href);
		if (mailLink != null) {
			composeMail(mailLink);
			return;
		}

		String copyLink = parseCopyLink(href);
		if (copyLink != null) {
			DpiScale.copyToClipboard(copyLink, this.panel.getDisplay());
			return;
		}

		String commitLink = parseCommitLink(href);
		if (commitLink != null) {
			navigateTo(commitLink);
			return;
		}

		Browser.open(href);
	}

	/**
	 * Only mail links get a tooltip; null means none.
	 */
	@Override
	public String getLinkTooltip(@NotNull String href) {
		String mailLink = parseMailLink(href);
		if (mailLink != null) {
			return "Compose email to '" + mailLink + "'.";
		}
		return null;
	}

	/**
	 * Commit links get select and copy actions, and copy links get only copy. Mail links get send
	 * and copy-address actions. Any other href can be opened in the browser or copied as the whole
	 * URL.
	 */
	@Override
	public void populateLinkMenu(@NotNull String href, Object detail, @NotNull PopupMenuBuilder holder, @NotNull Control control) {
		String commitLink = parseCommitLink(href);
		if (commitLink != null) {
			holder.addPrimary(new SelectCommitAction(this, "Select Commit", commitLink));
			holder.addSecondary(new CopyAction(this, "Copy ID", commitLink));
			return;
		}

		String copyLink = parseCopyLink(href);
		if (copyLink != null) {
			holder.addSecondary(new CopyAction(this, "Copy ID", copyLink));
			return;
		}

		String mailLink = parseMailLink(href);
		if (mailLink != null) {
			holder.addPrimary(new SendMailAction(this, Ellipsis.format("Send Mail"), mailLink));
			holder.addSecondary(new CopyAction(this, "Copy Email Address", mailLink));
			return;
		}

		holder.addPrimary(new OpenBrowserAction("Open in Browser", href, "Open Browser", host));
		holder.addSecondary(new CopyAction(this, "Copy URL", href));
	}

	/**
	 * Registering here means each refresh the registry triggers reschedules this panel's details.
	 */
	@NotNull
	protected final TitleBar createLinkAction(String text, String icon, TitleBarFactory factory, RefreshRegistry registry) {
		LinkTitleBar titleBar = new LinkTitleBar(this, text, icon, factory);
		bindRefresh(registry);
		return titleBar;
	}

	public void bindRefresh(RefreshRegistry registry) {
		registry.register(this::scheduleRefresh);
	}

	protected final void select(@Nullable String commitId) {
		selectionSink.update(commitId, labelUpdater);
	}

	/**
	 * Must run on the UI thread. The same object passed again is ignored unless force is true, so
	 * a changed item that keeps its identity needs force to get a new label and a refresh.
	 */
	public final void setSelection(@Nullable Object item, boolean force) {
		UiThread.checkThread();

		if (!force && item == selectedItem) {
			return;
		}
		selectedItem = item;
		selectedLabel = item != null ? describe(item) : null;
		scheduleRefresh();
	}

	public final void refresh() {
		scheduleRefresh();
	}

	/**
	 * Returns the scroller, not the inner panel. A border is added only when the parent's
	 * miratra.border data is the Boolean.TRUE instance.
	 */
	@NotNull
	public final Composite createControl(@NotNull Composite parent) {
		int style = SWT.V_SCROLL;
		if (parent.getData("miratra.border") == Boolean.TRUE) {
			style |= SWT.BORDER;
		}

		scroller = new ScrollerComposite(this, parent, style);
		scroller.setExpandHorizontal(true);
		scroller.setExpandVertical(true);
		ThemeStyles.apply("list", scroller);
		scroller.setBackgroundMode(SWT.INHERIT_FORCE);

		panel = CompositeFactory.create(scroller);
		scroller.setContent(panel);
		ThemeStyles.apply("inherit", panel);
		final int margin = compactDetails ? 0 : 15;
		GridLayout mainLayout = new GridLayout();
		mainLayout.marginWidth = margin;
		mainLayout.marginHeight = margin;
		mainLayout.horizontalSpacing = horizontalSpacing;
		mainLayout.verticalSpacing = verticalSpacing;
		panel.setLayout(mainLayout);
		// On resize, the minimum size is recomputed for the new width so that wrapped text gets
		// the height it needs, and then both texts redraw.
		scroller.addListener(SWT.Resize, __ -> {
			updateScrollSize();
			redrawTexts();
		});

		initColors(scroller);

		// header:
		createSection(panel, new GridData(SWT.FILL, SWT.FILL, true, false), sectionParent -> {
			// The header has two columns: the image label from createHeader, then the wrapping top
			// text taking the remaining width.
			Composite headerComposite = new Composite(sectionParent, SWT.NONE);
			ThemeStyles.apply("inherit", headerComposite);

			GridLayout headerLayout = new GridLayout(2, false);
			headerLayout.marginTop = 5;
			headerLayout.marginBottom = 0;
			headerLayout.marginHeight = 0;
			headerLayout.marginWidth = 5;
			headerComposite.setLayout(headerLayout);

			createHeader(headerComposite).setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false));

			topText = createTextArea(headerComposite, true);
			topText.setLineSpacing(3);
			topText.setCursor(null);
			GridData layoutData = new GridData(SWT.FILL, SWT.FILL, true, false);
			layoutData.verticalIndent = 0;
			topText.setLayoutData(layoutData);
			return headerComposite;
		});

		// details:
		createSection(panel, new GridData(SWT.FILL, SWT.FILL, true, true), sectionParent -> {
			// Only this section's layout data grabs vertical space, so the details grow while the
			// header keeps its natural height.
			Composite composite = new Composite(sectionParent, SWT.NONE);
			ThemeStyles.apply("inherit", composite);
			GridLayout detailsLayout = new GridLayout();
			detailsLayout.marginWidth = 5;
			detailsLayout.marginBottom = 5;
			composite.setLayout(detailsLayout);
			bottomText = createTextArea(composite, true);
			bottomText.setCursor(null);
			bottomText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			return composite;
		});

		panel.addControlListener(new PanelResizeListener(this));

		return scroller;
	}

	/**
	 * The address is encoded before the checks. With neither a name nor an address, only the date
	 * is written, with no comma. An address alone becomes its own mailto link, a name alone is
	 * plain text, and with both the name links to the address. A date then follows after ", ".
	 */
	protected final void appendPerson(@Nullable String name, @Nullable String email, @Nullable Date date, Visitor sink) {
		email = Strings.encode(email);
		if (name == null) {
			if (email == null) {
				if (date != null) {
					sink.append(formatDate(date));
				}
				return;
			}
			sink.appendLink(email, "norterex://mailto?" + email);
		}
		else if (email == null) {
			sink.append(name);
		}
		else {
			sink.appendLink(name, "norterex://mailto?" + email);
		}
		if (date != null) {
			sink.append(", ");
			sink.append(formatDate(date));
		}
	}

	protected final String formatDate(Date date) {
		return dateFormats.getDateFormat().format(date);
	}

	@NotNull
	private Control createHeader(@NotNull Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		composite.setLayout(layout);
		composite.setBackgroundMode(SWT.INHERIT_NONE);

		Label label = new Label(composite, SWT.NONE);
		label.setLayoutData(new GridData(SWT.CENTER, SWT.FILL, true, true));
		HoverLink hoverLink = new HoverLink();
		// Only a plain left click opens the current link. Other buttons, a held modifier key or no
		// link do nothing.
		label.addListener(SWT.MouseDown, event -> {
			String linkHref = (String) hoverLink.get();
			if (linkHref == null) {
				return;
			}

			if (event.button != 1) {
				return;
			}
			if (event.stateMask != 0) {
				return;
			}

			Browser.open(linkHref);
		});

		// Ignores updates once the label is disposed. It shows a hand cursor only while a link is
		// set.
		labelUpdater = labelUpdate -> {
			if (label.isDisposed()) {
				return;
			}
			label.setImage(labelUpdate.image);
			hoverLink.set(labelUpdate.link);
			label.setCursor(labelUpdate.link != null ? label.getDisplay().getSystemCursor(SWT.CURSOR_HAND) : null);
		};
		return composite;
	}

	@NotNull
	private StyledText createTextArea(@NotNull Composite parent, boolean multi) {
		int style = SWT.READ_ONLY;
		if (multi) {
			style |= SWT.WRAP | SWT.MULTI;
		}
		else {
			style |= SWT.SINGLE;
		}
		StyledText styledText = new StyledText(parent, style);
		styledText.setCaret(null);
		new LinkListener(this, styledText);
		ThemeStyles.apply("inherit", styledText);
		return styledText;
	}

	final void updateScrollSize() {
		// The height is computed with -1 (SWT.DEFAULT) at the client width, so the minimum size is
		// the full wrapped height and the scroller scrolls when that is taller than the view. One
		// line scrolls 6 pixels and one page 60.
		Rectangle rect = scroller.getClientArea();
		Point size = panel.computeSize(rect.width, -1);
		scroller.setMinSize(size);

		final ScrollBar verticalBar = scroller.getVerticalBar();
		if (verticalBar != null) {
			verticalBar.setIncrement(6);
			verticalBar.setPageIncrement(60);
		}
	}

	final void redrawTexts() {
		topText.redraw();
		bottomText.redraw();
	}

	private void createSection(@NotNull Composite parent, @NotNull GridData layoutData, @NotNull PanelFactory<Composite, Object> factory) {
		Composite section = new Composite(parent, SWT.NONE);
		ThemeStyles.apply("inherit", section);
		final int margin = compactDetails ? 0 : 3;
		GridLayout sectionLayout = new GridLayout();
		sectionLayout.marginWidth = margin;
		sectionLayout.marginHeight = margin;
		section.setLayout(sectionLayout);

		if (!compactDetails) {
			// Paint borders:
			section.addListener(SWT.Paint, event -> {
				// Draws a dark outline at full size, then a light one a pixel smaller, both with
				// 10-pixel corner arcs.
				final int CORNER_ARC = 10;

				Point size = section.getSize();
				event.gc.setAntialias(SWT.ON);
				event.gc.setForeground(darkGray);
				event.gc.drawRoundRectangle(0, 0, size.x - 1, size.y - 1, CORNER_ARC, CORNER_ARC);
				event.gc.setForeground(lightGray);
				event.gc.drawRoundRectangle(0, 0, size.x - 2, size.y - 2, CORNER_ARC, CORNER_ARC);
			});
		}

		((Control) factory.createObject(section)).setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		section.setLayoutData(layoutData);
	}

	protected abstract boolean accepts(Object item, ProgressMonitor monitor);

	@Nullable
	protected abstract String describe(@NotNull Object item);

	protected abstract void activate(Object item);

	protected abstract void appendHeader(Object item, Visitor sink);

	protected abstract void appendDetails(Object item, Visitor sink);

	/**
	 * Skips the refresh when the scroller is hidden inside a visible shell, but still runs it when
	 * the shell itself is hidden. The item is read now, so the task uses the selection current at
	 * scheduling time.
	 */
	protected final void scheduleRefresh() {
		if (!scroller.isVisible()) {
			if (scroller.getShell().getVisible()) {
				return;
			}
		}

		Object item = selectedItem;
		taskRunner.run(new DetailsRefreshTask(this, item));
	}

	final void composeMail(String address) {
		new MailComposer(this, context, address).show(host);
	}

	private void initColors(Control anchor) {
		final Display display = anchor.getDisplay();
		lightGray = new Color(display, 220, 220, 220);
		darkGray = new Color(display, 200, 200, 200);

		anchor.addListener(SWT.Dispose, __ -> {
			lightGray.dispose();
			darkGray.dispose();
		});
	}

	/**
	 * Returns the text after the prefix, or null when it is absent; an href equal to the prefix
	 * yields an empty string.
	 */
	@Nullable
	protected static String parseCommitLink(String href) {
		final String prefix = "norterex://selectCommit?";
		return href.startsWith(prefix) ? href.substring(prefix.length()) : null;
	}

	@Nullable
	private static String parseCopyLink(String href) {
		final String prefix = "norterex://copyCommit?";
		return href.startsWith(prefix) ? href.substring(prefix.length()) : null;
	}

	@Nullable
	private static String parseMailLink(String href) {
		final String prefix = "norterex://mailto?";
		return href.startsWith(prefix) ? href.substring(prefix.length()) : null;
	}

	protected abstract void navigateTo(@NotNull String commitId);

	static {
		// Evaluated once when the class loads. The spacing is 10 pixels when not compact and 0
		// when compact, the same in both directions.
		compactDetails = Settings.getBoolean("log.details.compact", true);
		horizontalSpacing = compactDetails ? 0 : 10;
		verticalSpacing = horizontalSpacing;
	}
}
