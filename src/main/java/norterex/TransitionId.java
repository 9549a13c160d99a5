package norterex;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Numbers the refreshes of a repository, so that state loaded for one refresh can be told apart
 * from the next.
 */
public final class TransitionId {
    private static final AtomicLong counter = new AtomicLong();

    private final long id = counter.incrementAndGet();

    @Override
    public String toString() {
        return "#" + id;
    }
}
