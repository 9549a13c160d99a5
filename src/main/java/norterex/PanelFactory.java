package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Makes an object from one argument: a panel's control from its parent composite, a tool from an
 * executable's path, and the like.
 */
@FunctionalInterface
public interface PanelFactory<A, R>
{
	R createObject(@NotNull A argument);
}
