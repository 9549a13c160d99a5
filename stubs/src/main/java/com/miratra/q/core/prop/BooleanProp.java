// Stand-in for the vendor's property framework (com.miratra.q.core.prop), written for NorteRex.
package com.miratra.q.core.prop;

/**
 * Boolean property variant that also offers {@link #get()} as a short form of getValue().
 */
public abstract class BooleanProp extends BooleanProperty {

	public final boolean get() {
		return getValue();
	}
}
