package norterex;

import org.jetbrains.annotations.NotNull;

public interface Labeled2 {
    @NotNull
    String getLabel();
}
