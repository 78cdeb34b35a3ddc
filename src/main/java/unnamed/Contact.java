package unnamed;

public final class Contact {

	// Fields
	public ContactPoint[] points = new ContactPoint[2];
	public float normalX;
	public float normalY;
	public Joint joint;
	public Motion bodyA;
	public Motion bodyB;
	public float friction;
	public float restitution;
	public int pointCount;

	/**
	 * Both point entries are created here, and pointCount starts at 0.
	 */
	public Contact(){
			for (int i = 0; i < 2; i = i + 1)
			{
				points[i] = new ContactPoint();
			}

			pointCount = 0;
	}
}
