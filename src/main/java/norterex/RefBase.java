package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Base of refs that come from a RefSource.
 */
public abstract class RefBase
{
  protected final RefSource refSource;

  protected RefBase(@NotNull RefSource refSource)
  {
    this.refSource = refSource;
  }
}
