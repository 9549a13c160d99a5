package norterex;

import com.miratra.q.core.prop.QPropDescB;

/**
 * Off by default. When on, a repository given to a running program opens in an idle main window
 * rather than in a new one.
 */
class PreferSingleWindowProperty extends com.miratra.q.core.prop.@QPropDescB(key = "open.preferSingleWindow", def = false, needsRestart = false, desc = "If `true`, when launching a second instance with a repository path, it should be opened in the first found non-processing window instead of opening a new one.") BooleanProperty {}
