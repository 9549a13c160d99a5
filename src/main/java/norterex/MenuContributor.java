package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Adds the items of a view's menu, e.g. the actions on the selected commits.
 */
public interface MenuContributor {
   void fillMenu(@NotNull MenuBuilder menu);
}
