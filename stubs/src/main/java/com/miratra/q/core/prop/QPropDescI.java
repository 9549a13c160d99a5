// Stand-in for the vendor's property framework (com.miratra.q.core.prop), written for NorteRex.
package com.miratra.q.core.prop;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Describes an int property: its system-property key, default and bounds, placed on the extends
 * clause.
 */
@Target(ElementType.TYPE_USE)
@Retention(RetentionPolicy.RUNTIME)
public @interface QPropDescI {

	String key();

	int def();

	int min() default Integer.MIN_VALUE;

	int max() default Integer.MAX_VALUE;

	boolean needsRestart() default false;

	String desc() default "";

	String alternates() default "";
}
