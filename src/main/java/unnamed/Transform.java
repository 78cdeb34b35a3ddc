package unnamed;

public final class Transform
{
	/**
	 * Both endpoints are allocated up front so callers can write coordinates without null checks.
	 */
	public Vec2			from	= new Vec2();
	
	public Vec2			to		= new Vec2();
	
	public float		separation	= 0;
	
	public float		normalImpulse	= 0;
	
	public float		tangentImpulse	= 0;
	
	public Collision	bounds	= new Collision();
	
	//============================================================================================================================
	// Constructors.
	//============================================================================================================================
	
	/**
	 * Creates a zero transform node.
	 */
	
	public Transform()
	{
		// Do nothing here. All fields are initialized by explicit assign.
		
	}
	
	/**
	 * Creates a clone transform of the transform node passed.
	 * 
	 * @param tn the transform node to clone from.
	 */
	
	public Transform(final Transform tn)
	{
		// Copies values field by field so the clone shares no Vec2 with the source.
		this.from.x		= tn.from.x;
		this.from.y		= tn.from.y;
		this.to.x		= tn.to.x;
		this.to.y		= tn.to.y;
		this.separation		= tn.separation;
		this.normalImpulse		= tn.normalImpulse;
		this.tangentImpulse		= tn.tangentImpulse;
		// Bounds are copied into a new Collision so the two transforms do not share it.
		this.bounds		= new Collision(tn.bounds);
	}
}
