package unnamed;

/**
 * Holds one Vec2 and one Collision created with the object.
 */
public final class ClipVertex {
	/**
	 * Each ClipVertex owns its point and collision, so filling one never changes another.
	 */
	public Vec2 point = new Vec2();
	public Collision collision = new Collision();
	
	public ClipVertex() {
	}
}
