/*
 * Holds the default settings for a shape: body type 0, no user data, friction 0.2, zero density
 * and restitution, not a sensor, and filter category 1 with mask 65535.
 */
package unnamed;

public class BaseShape
{
	public int bodyType;
	public Object userData;
	public float friction;
	public float density;
	public float restitution;
	public Bounds filter;
	public boolean isSensor;
	
	public BaseShape()
	{
		this.bodyType = 0;
		this.userData = null;
	
		this.friction = 0.2F;
		this.density = 0.0F;
		this.restitution = 0.0F;
	
		this.filter = new Bounds();
		this.filter.categoryBits = 1;
		this.filter.maskBits = 65535;
		this.filter.groupIndex = 0;
		this.isSensor = false;
	}
}
