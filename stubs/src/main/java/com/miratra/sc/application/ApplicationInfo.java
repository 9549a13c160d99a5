// Stand-in for the vendor's application framework (com.miratra.sc.application), written for NorteRex.
package com.miratra.sc.application;

import java.io.File;

import org.jetbrains.annotations.Nullable;

/**
 * What the running application tells about its installation, as the default external tools need it.
 */
@FunctionalInterface
public interface ApplicationInfo {
	/**
	 * The application's installation directory (on macOS its .app bundle), or null when it does
	 * not run from an installation.
	 */
	@Nullable
	File getAppDirectory();
}
