/*
 * Holds a touch's start and end points; a minValue of Integer.MAX_VALUE means no value has been
 * recorded yet.
 */
package unnamed;

public final class TouchState {
    public int[] start= { 0, 0 };
    public int[] end= { 0, 0 };

    int minValue = Integer.MAX_VALUE;
    int count = 0;
    Object owner = null;

    public TouchState() {
    }

    public final boolean hasValue() {
        return (minValue != Integer.MAX_VALUE);
    }
}
