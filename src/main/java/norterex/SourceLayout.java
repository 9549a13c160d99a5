package norterex;

/**
 * The layout of the source a Log page was loaded for, carried with the page.
 */
public interface SourceLayout {
}
