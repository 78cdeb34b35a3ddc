package unnamed;

/**
 * Holds one Vec2 and one Collision created with the object.
 */
public final class SharedState {
	public Vec2 board = new Vec2();
	public Collision scoreboard = new Collision();
	
	public SharedState() {
	}
}
