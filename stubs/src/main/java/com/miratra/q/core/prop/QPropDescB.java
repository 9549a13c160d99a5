// Stand-in for the vendor's property framework (com.miratra.q.core.prop), written for NorteRex.
package com.miratra.q.core.prop;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Describes a boolean property: its system-property key and default, placed on the extends clause.
 */
@Target(ElementType.TYPE_USE)
@Retention(RetentionPolicy.RUNTIME)
public @interface QPropDescB {

	String key();

	boolean def();

	boolean needsRestart() default false;

	String desc() default "";

	String alternates() default "";
}
