package norterex;

/**
 * The application's visual metrics, shared by the layouts; {@link #get()} gives the one in use.
 */
public final class Theme {
    private static final Theme INSTANCE = new Theme(4);

    private final int spacing;

    private Theme(int spacing) {
        this.spacing = spacing;
    }

    public static Theme get() {
        return INSTANCE;
    }

    /**
     * @return the unscaled distance between neighbouring controls, in points (multiply it with
     * {@link DpiScale#getScaleFactor})
     */
    public int getSpacing() {
        return spacing;
    }
}
