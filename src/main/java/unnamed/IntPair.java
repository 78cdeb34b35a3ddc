/*
 * Holds two two-element int arrays, allocated with each instance.
 */
package unnamed;

final class IntPair {

    public int[] first = new int[2];
    public int[] second = new int[2];

    public IntPair() {
    }
}
