package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * How a {@link TaskRunner} runs its tasks: the name its failures are logged under.
 */
public final class LoaderOptions {
   final String name;

   public LoaderOptions(@NotNull String name) {
      this.name = name;
   }
}
