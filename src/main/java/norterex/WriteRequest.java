package norterex;

/**
 * What a Source is asked to write; its content is up to the source that processes it.
 */
public interface WriteRequest {
}
