// Stand-in for the vendor's property framework (com.miratra.q.core.prop), written for NorteRex.
package com.miratra.q.core.prop;

/**
 * Int property variant that also offers {@link #get()} as a short form of getValue().
 */
public abstract class IntegerProp extends IntProperty {

	public final int get() {
		return getValue();
	}
}
