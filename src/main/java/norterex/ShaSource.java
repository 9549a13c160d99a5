/*
 * Anything that can report a commit id as a string.
 */
package norterex;

public interface ShaSource {
	String getSha();
}
