/*
 * Something that can give a non-null display label.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface Labeled {
    @NotNull
    String getLabel();
}
