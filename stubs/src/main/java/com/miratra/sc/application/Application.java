// Stand-in for the vendor's application framework (com.miratra.sc.application), written for NorteRex.
package com.miratra.sc.application;

import java.io.File;

import org.jetbrains.annotations.NotNull;

/**
 * The running application as its delegate sees it: its name and the directory it keeps its
 * settings in.
 */
public final class Application {
	private final String name;
	private final File settingsDir;

	public Application(@NotNull String name, @NotNull File settingsDir) {
		this.name = name;
		this.settingsDir = settingsDir;
	}

	@NotNull
	public String getName() {
		return name;
	}

	@NotNull
	public File getSettingsDir() {
		return settingsDir;
	}
}
