package norterex;

/**
 * A property of a repository that a provider may describe, offer or allow.
 */
public interface Property {
}
