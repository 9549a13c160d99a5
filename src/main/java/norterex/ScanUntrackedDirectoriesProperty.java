package norterex;

import com.miratra.q.core.prop.QPropDescB;

/**
 * On by default. When off, the status scanner does not descend into untracked directories.
 */
class ScanUntrackedDirectoriesProperty extends com.miratra.q.core.prop.@QPropDescB(key = "status.scanUntrackedDirectories", def = true, needsRestart = false, desc = "Set to 'false' to not scan into untracked directories.") BooleanProperty {}
