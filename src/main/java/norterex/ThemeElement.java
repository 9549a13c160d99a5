package norterex;

/**
 * Marks a part of the look that a theme supplies, such as {@link ColorTheme}.
 */
public interface ThemeElement {
}
