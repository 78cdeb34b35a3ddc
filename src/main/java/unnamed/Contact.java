package unnamed;

public final class Contact {

	// Fields
	public ContactPoint[] fixtures = new ContactPoint[2];
	public float velocityX;
	public float velocityY;
	public Joint material;
	public Motion contactA;
	public Motion contactB;
	public float positionX;
	public float positionY;
	public int state;

	/**
	 * Both fixture entries are created here, and state starts at 0.
	 */
	public Contact(){
			for (int i = 0; i < 2; i = i + 1)
			{
				fixtures[i] = new ContactPoint();
			}

			state = 0;
	}
}
