/*
 * A reference tied to a source, carrying an optional commit source and an index, both fixed at
 * construction and only read back.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LogEntryRef extends RefBase
{
  private final ShaSource ref;
  private final int index;

  public LogEntryRef(@NotNull RefSource refSource, @Nullable ShaSource ref, int index)
  {
    super(refSource);
    this.ref = ref;
    this.index = index;
  }

  @Nullable
  public ShaSource getRef()
  {
    return ref;
  }

  public int getIndex()
  {
    return index;
  }
}
