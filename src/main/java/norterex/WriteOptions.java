package norterex;

/**
 * How a Source is to carry out a write request; read only by the source.
 */
public interface WriteOptions {
}
