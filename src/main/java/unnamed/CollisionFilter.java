package unnamed;

public final class CollisionFilter implements Matcher
{
	//============================================================================================================================
	// Methods.
	//============================================================================================================================
	
	public final boolean matches(final Body b1, final Body b2)
	{
		final Bounds s1 = b1.getBounds();
		final Bounds s2 = b2.getBounds();
		
		// Bodies sharing a nonzero group always collide if it is positive and never if negative.
		if (s1.groupIndex == s2.groupIndex && s1.groupIndex != 0)
		{
			if (s1.groupIndex > 0)
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		
		// Otherwise each body's mask must accept the other's category, both ways.
		return (s1.maskBits & s2.categoryBits) != 0 && (s1.categoryBits & s2.maskBits) != 0;
	}
}
