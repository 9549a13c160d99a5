/*
 * Per-composite record of the first text seen for each element kind.
 */
package norterex;

import java.util.HashMap;
import java.util.Map;

class ElementEntries {
    final Map entries = new HashMap();
}
