package norterex;

import java.util.function.BiConsumer;

import org.jetbrains.annotations.NotNull;

/**
 * Runs the log window's repository commands on its repository, shows why one failed, and hands
 * the ref to select afterwards (and whether the branches list selects it too) to the window.
 */
final class CommandRunner {
	private static final Logger LOG = LoggerFactory.getLogger("norterex.checkout");

	private final ViewContext context;
	private final BiConsumer<Ref, Boolean> reveal;

	CommandRunner(@NotNull ViewContext context, @NotNull BiConsumer<Ref, Boolean> reveal) {
		this.context = context;
		this.reveal = reveal;
	}

	@NotNull
	RunContext createContext() {
		return new RunContext();
	}

	/**
	 * @param showMessages whether what the command reported is shown when it succeeded
	 */
	void run(@NotNull CheckoutCommand command, boolean showMessages, @NotNull RunContext ctx) {
		try {
			command.run(context, ctx);
		} catch (StreamException e) {
			LOG.warn("Checkout failed: " + e.getMessage());
			MessageDialogs.showError("checkout.failed", "Check Out", String.valueOf(e.getMessage()), e.getHint(), false,
					UiThread.getInstance().getDialogHost());
			return;
		}
		if (showMessages) {
			MessageDialogs.showInfo("checkout.done", "Check Out", String.join("\n", ctx.messages), null, false,
					UiThread.getInstance().getDialogHost());
		}
		if (command.anchor != null) {
			reveal.accept(command.anchor.resolve(context), command.forceAnchor);
		}
	}
}
