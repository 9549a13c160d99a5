package norterex;

/**
 * The program's cache of repository data; nothing is cached yet.
 */
public final class Cache {
}
