/*
 * Decides whether two bodies may collide from the filter data in their bounds. A shared non-zero
 * group index decides alone: positive always allows, negative never does. Otherwise each body's
 * mask must accept the other's category bits.
 */
package unnamed;

public final class CollisionFilter implements Matcher
{
	//============================================================================================================================
	// Methods.
	//============================================================================================================================
	
	public final boolean matches(final Body b1, final Body b2)
	{
		final Bounds filterA = b1.getBounds();
		final Bounds filterB = b2.getBounds();
		
		if (filterA.groupIndex == filterB.groupIndex && filterA.groupIndex != 0)
		{
			if (filterA.groupIndex > 0)
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		
		return (filterA.maskBits & filterB.categoryBits) != 0 && (filterA.categoryBits & filterB.maskBits) != 0;
	}
}
