package norterex;

import java.io.File;

/**
 * The directories a session works with: the project (settings) directory of NorteRex.
 */
public final class AppPaths {
    private final File projectDir;

    public AppPaths(final File projectDir) {
        this.projectDir = projectDir;
    }

    public File getProjectDir() {
        return projectDir;
    }
}
