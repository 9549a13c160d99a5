package norterex;

/**
 * Marks a part of the look that a theme supplies, such as {@link ColorTheme2}.
 */
public interface ThemeElement {
}
