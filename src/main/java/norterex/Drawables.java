package norterex;

/**
 * The images the Log window's views draw with.
 */
public final class Drawables {
}
