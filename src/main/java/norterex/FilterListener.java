package norterex;

/**
 * Told how many changes the compare panel found each time it shows a comparison.
 */
public interface FilterListener {
    void changesShown(int changeCount);
}
