/*
 * A labeled thing that also exposes a name string.
 */
package norterex;

public interface Named extends Labeled {
	String getName();
}
