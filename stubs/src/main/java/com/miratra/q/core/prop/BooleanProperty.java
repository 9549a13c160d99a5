// Stand-in for the vendor's property framework (com.miratra.q.core.prop), written for NorteRex.
package com.miratra.q.core.prop;

import java.lang.reflect.AnnotatedType;

import org.jetbrains.annotations.NotNull;

/**
 * Boolean property read from a Java system property; key and default come from the @QPropDescB on
 * the subclass's extends clause.
 */
public abstract class BooleanProperty {

	@NotNull
	private final QPropDescB descriptor;

	protected BooleanProperty() {
		descriptor = findDescriptor(getClass());
	}

	@NotNull
	public final String getKey() {
		return descriptor.key();
	}

	public final boolean getValue() {
		final String value = System.getProperty(descriptor.key());
		return value != null ? Boolean.parseBoolean(value.trim()) : descriptor.def();
	}

	@NotNull
	private static QPropDescB findDescriptor(@NotNull Class<?> type) {
		for (Class<?> current = type; current != null; current = current.getSuperclass()) {
			final AnnotatedType superType = current.getAnnotatedSuperclass();
			final QPropDescB annotation = superType != null ? superType.getAnnotation(QPropDescB.class) : null;
			if (annotation != null) {
				return annotation;
			}
		}
		throw new IllegalStateException(type.getName() + " has no @QPropDescB on its extends clause");
	}
}
