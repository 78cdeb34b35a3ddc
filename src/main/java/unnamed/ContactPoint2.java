/*
 * Plain data holder for two indices, a shape and an active flag.
 */
package unnamed;

public final class ContactPoint2 {
	public int indexA;
	public int indexB;
	public Shape shape;
	public boolean active;
}
