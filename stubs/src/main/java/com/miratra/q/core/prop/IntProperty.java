// Stand-in for the vendor's property framework (com.miratra.q.core.prop), written for NorteRex.
package com.miratra.q.core.prop;

import java.lang.reflect.AnnotatedType;

import org.jetbrains.annotations.NotNull;

/**
 * Int property read from a Java system property and clamped to its bounds; key, default and bounds
 * come from the @QPropDescI on the subclass's extends clause.
 */
public abstract class IntProperty {

	@NotNull
	private final QPropDescI descriptor;

	protected IntProperty() {
		descriptor = findDescriptor(getClass());
	}

	@NotNull
	public final String getKey() {
		return descriptor.key();
	}

	public final int getValue() {
		final String value = System.getProperty(descriptor.key());
		int result = descriptor.def();
		if (value != null) {
			try {
				result = Integer.parseInt(value.trim());
			}
			catch (NumberFormatException ignored) {
				// keep the default
			}
		}
		return Math.max(descriptor.min(), Math.min(descriptor.max(), result));
	}

	@NotNull
	private static QPropDescI findDescriptor(@NotNull Class<?> type) {
		for (Class<?> current = type; current != null; current = current.getSuperclass()) {
			final AnnotatedType superType = current.getAnnotatedSuperclass();
			final QPropDescI annotation = superType != null ? superType.getAnnotation(QPropDescI.class) : null;
			if (annotation != null) {
				return annotation;
			}
		}
		throw new IllegalStateException(type.getName() + " has no @QPropDescI on its extends clause");
	}
}
