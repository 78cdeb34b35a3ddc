package unnamed;

/**
 * State shared between the map and the credit shop.
 */
public final class GameState
{
	/** set when a top-up in the shop covered the price the map asked for */
	public static boolean purchaseApproved = false;
}
