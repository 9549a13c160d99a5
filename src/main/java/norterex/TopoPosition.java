/*
 * A plain mutable holder of lane, column, row, height and time values, with no behavior of its
 * own.
 */
package norterex;

public class TopoPosition {
    int lane;
    int column;
    long time;
    int row;
    int height;
}
