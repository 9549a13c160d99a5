package norterex;

/**
 * The ellipsis that ends texts of menu items and buttons which open a dialog, e.g. "Open...".
 */
public final class Ellipsis {
    public static final String TEXT = "...";

    private Ellipsis() {
    }

    /**
     * The text with the ellipsis appended, e.g. "Loading...".
     */
    public static String format(String text) {
        return text + TEXT;
    }
}
