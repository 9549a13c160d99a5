// Stand-in for the vendor's property framework (com.miratra.q.core.prop), written for NorteRex.
package com.miratra.q.core.prop;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Describes a string property: its system-property key and default, placed on the extends clause.
 */
@Target(ElementType.TYPE_USE)
@Retention(RetentionPolicy.RUNTIME)
public @interface QPropDescS {

	String key();

	String def() default "";

	boolean needsRestart() default false;

	String desc() default "";

	String alternates() default "";

	String suggestions() default "";
}
