package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;

import com.miratra.norterex.GlobalSettings;

/**
 * Test helper of the Log window tests: the context the program gives a window, the event loop
 * until a condition holds, and git runs.
 */
final class LogWindows {
	private LogWindows() {
	}

	/**
	 * A git context on the display (UI thread set) with settings and tools in the directory.
	 */
	static GitContext createContext(Display display, Path dir, ConfigDocument config) {
		final FrameManager manager = createManager(display);
		manager.setExitWhenEmpty(false);
		return new GitContext(manager, new GlobalSettings(config), new BackgroundExecutor(), dir.toFile(), ToolRegistry.create(dir, new ConfigStore(), Set.of()), NotificationPublisher.create(NotificationStore.NO_OP));
	}

	/**
	 * A frame manager on the display (UI thread set) whose exit host does nothing.
	 */
	static FrameManager createManager(Display display) {
		UiThread.init(display);
		return new FrameManager(new ExitHost("test") {
			@Override
			public void onWindowsClosed() {
			}

			@Override
			public void attachMenuBar(Menu menuBar, FrameManager manager) {
			}

			@Override
			public void onClosing(FrameManager manager) {
			}
		}, new LayoutStore(), display);
	}

	/**
	 * Keeps the events going until the condition holds (at most 30 s), then returns the value.
	 */
	static <T> T await(Display display, BooleanSupplier condition, Supplier<T> value) {
		final long end = System.currentTimeMillis() + 30_000;
		while (!condition.getAsBoolean()) {
			assertTrue(System.currentTimeMillis() < end, () -> "timed out: " + value.get());
			if (!display.readAndDispatch()) {
				display.timerExec(50, () -> { });
				display.sleep();
			}
		}
		return value.get();
	}

	static String git(File directory, String... args) throws Exception {
		final List<String> command = new ArrayList<>(List.of("git"));
		command.addAll(List.of(args));
		final ProcessBuilder builder = new ProcessBuilder(command).directory(directory).redirectErrorStream(true);
		builder.environment().put("GIT_CONFIG_NOSYSTEM", "1");
		final Process process = builder.start();
		final String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
		assertEquals(0, process.waitFor(), () -> "git " + String.join(" ", args) + ": " + output);
		return output;
	}
}
