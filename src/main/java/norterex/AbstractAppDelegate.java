package norterex;

import java.io.File;

import com.miratra.sc.application.Application;
import org.eclipse.swt.graphics.Image;
import org.jetbrains.annotations.NotNull;

/**
 * Runs the window program: reads the configuration, starts the user interface and writes the
 * configuration back when the program ends.
 */
public abstract class AbstractAppDelegate {
	public static final String APP_NAME = "NorteRex";

	private static AbstractAppDelegate current;

	private final StartupContext context;
	private final Application application;
	private ConfigSection configuration;

	protected AbstractAppDelegate(@NotNull StartupContext context) {
		this.context = context;
		this.application = new Application(APP_NAME, context.getSession().getPaths().getProjectDir());
	}

	protected abstract File getConfigFile(Application application);

	protected abstract void writeConfig(Application application);

	/**
	 * Runs the user interface until its last window is gone.
	 */
	protected abstract void startUi();

	@NotNull
	public abstract Image getIcon();

	/**
	 * The delegate of the running program.
	 */
	public static AbstractAppDelegate getCurrent() {
		return current;
	}

	public final void run() {
		current = this;
		configuration = ConfigFiles.getProgramStore().open(getConfigFile(application).toPath());
		startUi();
		saveConfiguration();
	}

	@NotNull
	public StartupContext getContext() {
		return context;
	}

	/**
	 * The program's configuration, as read from its file.
	 */
	@NotNull
	public ConfigSection getConfiguration() {
		return configuration;
	}

	public void saveConfiguration() {
		writeConfig(application);
	}
}
