/*
 * Gives an item's row span and stripe colors; a null color leaves the item undrawn.
 */
package norterex;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface StripeColorProvider {
    int getStartRow(Object item);

    int getEndRow(Object item);

    @Nullable
    Color getStartColor(@NotNull Object item);

    @Nullable
    Color getEndColor(@NotNull Object item);
}
