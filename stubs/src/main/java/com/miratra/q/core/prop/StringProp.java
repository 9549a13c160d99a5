// Stand-in for the vendor's property framework (com.miratra.q.core.prop), written for NorteRex.
package com.miratra.q.core.prop;

import java.lang.reflect.AnnotatedType;

import org.jetbrains.annotations.NotNull;

/**
 * String property read from a Java system property; key and default come from the @QPropDescS on
 * the subclass's extends clause.
 */
public abstract class StringProp {

	@NotNull
	private final QPropDescS descriptor;

	protected StringProp() {
		descriptor = findDescriptor(getClass());
	}

	@NotNull
	public final String getKey() {
		return descriptor.key();
	}

	public final String getValue() {
		final String value = System.getProperty(descriptor.key());
		return value != null ? value : descriptor.def();
	}

	public final String get() {
		return getValue();
	}

	@NotNull
	private static QPropDescS findDescriptor(@NotNull Class<?> type) {
		for (Class<?> current = type; current != null; current = current.getSuperclass()) {
			final AnnotatedType superType = current.getAnnotatedSuperclass();
			final QPropDescS annotation = superType != null ? superType.getAnnotation(QPropDescS.class) : null;
			if (annotation != null) {
				return annotation;
			}
		}
		throw new IllegalStateException(type.getName() + " has no @QPropDescS on its extends clause");
	}
}
