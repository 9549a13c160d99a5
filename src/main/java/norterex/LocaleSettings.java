package norterex;

/**
 * The language settings of the user interface; the texts are English (see Internationalization).
 */
public final class LocaleSettings {
}
