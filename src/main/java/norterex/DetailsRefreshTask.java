package norterex;

import org.eclipse.swt.custom.StyledText;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Refreshes a {@link LinkedTextPanel}: makes the header and detail texts of the item in the
 * background and shows them on the UI thread, unless another item was selected meanwhile.
 */
final class DetailsRefreshTask extends LogTask {
	private final LinkedTextPanel owner;
	@Nullable
	private final Object item;

	DetailsRefreshTask(@NotNull LinkedTextPanel owner, @Nullable Object item) {
		super("details");
		this.owner = owner;
		this.item = item;
	}

	@Override
	protected void execute(@NotNull ProgressSink progress, @NotNull CancelCheck monitor) {
		final RichTextStyler header = new RichTextStyler();
		final RichTextStyler details = new RichTextStyler();
		if (item != null && owner.accepts(item, ProgressMonitor.NONE)) {
			owner.appendHeader(item, header);
			owner.appendDetails(item, details);
		}
		UiThread.runOnOwner(() -> {
			if (owner.selectedItem != item) {
				return;
			}
			show(owner.topText, header);
			show(owner.bottomText, details);
			owner.panel.layout(true, true);
			owner.updateScrollSize();
		}, owner.panel);
	}

	private static void show(@NotNull StyledText text, @NotNull RichTextStyler styler) {
		text.setText(styler.getText());
		text.setStyleRanges(styler.createStyleRanges(text));
	}
}
