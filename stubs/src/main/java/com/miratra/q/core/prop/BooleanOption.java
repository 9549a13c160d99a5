// Stand-in for the vendor's property framework (com.miratra.q.core.prop), written for NorteRex.
package com.miratra.q.core.prop;

/**
 * Boolean property used for user-facing options; behaves like {@link BooleanProperty}.
 */
public abstract class BooleanOption extends BooleanProperty {
}
