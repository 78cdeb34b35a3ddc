/*
 * Holds two bodies and an offset vector, which the constructor creates.
 */
package unnamed;

public final class BoxPair
{
	// Constructor
	public BoxPair() {
		new Vec2();
		offset = new Vec2();
		new Collision();
	}

	// Fields
	public Body first;
	public Body second;
	public Vec2 offset;
}
