package norterex;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

/**
 * Tells its listeners that a window was opened for the user and its start-up questions have been
 * asked, e.g. to show what should wait until then.
 */
public final class OpenNotifier {
	private final List<Consumer<DialogHost>> listeners = new CopyOnWriteArrayList<>();

	public void addListener(@NotNull Consumer<DialogHost> listener) {
		listeners.add(listener);
	}

	/**
	 * @param log   where the opening is logged
	 * @param owner the opened window, as host for dialogs
	 */
	public void onOpened(@NotNull Logger log, @NotNull DialogHost owner) {
		log.debug("opened " + owner);
		for (Consumer<DialogHost> listener : listeners) {
			listener.accept(owner);
		}
	}
}
