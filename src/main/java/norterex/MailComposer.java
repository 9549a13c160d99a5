package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Composes a mail to an address of a details panel with the desktop's mail program.
 */
final class MailComposer {
	private final String address;

	MailComposer(@NotNull LinkedTextPanel owner, @NotNull BackgroundExecutor context, @NotNull String address) {
		this.address = address;
	}

	void show(@NotNull DialogHost host) {
		Browser.open("mailto:" + address);
	}
}
