package norterex;

import java.io.IOException;
import java.io.UncheckedIOException;

import org.jetbrains.annotations.NotNull;

/**
 * A repository read that failed inside a query, carried out of it unchecked.
 */
public class QueryIOException extends UncheckedIOException
{
  public QueryIOException(@NotNull IOException cause)
  {
    super(cause.getMessage(), cause);
  }
}
