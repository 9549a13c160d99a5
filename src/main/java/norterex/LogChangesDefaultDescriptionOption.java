/*
 * String preference, applied without a restart, that supplies the title description for a
 * single-commit selection in the log changes view.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescS;
import com.miratra.q.core.prop.StringProp;

class LogChangesDefaultDescriptionOption
        extends @QPropDescS(key = "log.changes.defaultDescription", needsRestart = false, desc = "This text is used as a default description for a single commit selection.", suggestions = "Before vs. After") StringProp {
}
