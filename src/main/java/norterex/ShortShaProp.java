/*
 * Integer property type whose annotation declares the key, range, default and description of the
 * short id length.
 */
package norterex;

import com.miratra.q.core.prop.IntProperty;
import com.miratra.q.core.prop.QPropDescI;

class ShortShaProp extends @QPropDescI(key = "core.shortShaLength", min = 4, max = 40, def = 8,
		desc = "The length of a short commit ID to be used by NorteRex (mainly for displaying).") IntProperty {
}
