/*
 * Boolean option type for the log.files.showModeInTitle property, which FilesLogView reads once.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescB;

class ShowModeInTitleOption
        extends com.miratra.q.core.prop.@QPropDescB(key = "log.files.showModeInTitle", def = false, desc = "If set to `true` the Files view title will show Index or Working Tree.") BooleanOption {
}
